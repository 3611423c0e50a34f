/*
 * Runs a card-matching game on a MIDP phone: the MIDlet puts a GameCanvas on screen, and the
 * canvas holds all game state for a 4-by-4 board of eight face pairs across five fixed stage
 * layouts. A background thread asks for a repaint, then sleeps 100 ms, and each paint during play
 * lowers the timer. The same thread ends the game when the timer runs out or the fifth stage is
 * passed. Key presses move a cursor and flip cards, while soft-key commands start, reset, quit, or
 * switch to Form screens built by showMessage, whose Continue command returns to the canvas. The
 * single best score is kept as one name|score record in a record store that saveScore and
 * loadScore read and rewrite.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Owns the display and the screens shared with GameCanvas: the canvas, the name TextBox, the
 * current message Form and the player name, which the canvas reads and replaces directly.
 */
public class MemoryMidlet extends MIDlet {
    /**
     * Fetched once as the MIDlet is built; the canvas switches screens through this field.
     */
    Display display = Display.getDisplay(this);
    GameCanvas canvas;
    TextBox textBox;
    /**
     * Set to empty by the GameCanvas constructor; while it is empty, Start asks for a name, and
     * once filled it is the name stored with a new best score.
     */
    String playerName;
   /**
    * Replaced with a new Form by every showMessage call.
    */
   Form form;

    /**
     * Builds a fresh GameCanvas on each call and shows it; the constructor loads the images and
     * starts the game thread.
     */
    public void startApp() {

        canvas = new GameCanvas(this);
        display.setCurrent(canvas);

    }

    public void destroyApp(boolean unconditional) {

    }

    public void pauseApp() {


    }

    /**
     * Called by the Quit command; runs destroyApp and then tells the platform the MIDlet has
     * ended.
     */
    public void quit() {
        destroyApp(false);
        this.notifyDestroyed();

    }

    /**
     * Draws the board and handles play. paint, keyPressed, commandAction and the run thread all
     * read and write the same fields. state drives the flow: -1 shows the intro, 0 waits for
     * Start, 1 is play.
     */
    static class GameCanvas extends Canvas implements Runnable,
        CommandListener {
        Image introImage;
        Image backgroundImage;
        /**
         * Face images; a layout value v draws cardImages[v - 1], so layout values run 1 to 8.
         */
        Image [] cardImages;
        /**
         * Index 0 covers a face-down card; index 1 is the cursor frame.
         */
        Image [] overlayImages;
        /**
         * One row per stage; entry i is the face value of board slot i, read left to right and top
         * to bottom.
         */
        int layouts[][];
        /**
         * Selected slot, 1-based from 1 to 16; the arrays are indexed with cursor - 1.
         */
        int cursor;
        /**
         * Index into layouts, 0 to 4 during play; 5 marks the fifth stage as cleared.
         */
        int stage;
        /**
         * 0 when no pick of a pair is pending, 1 after the first pick.
         */
        int flips;
        /**
         * 1 for a slot whose pair was found; paint leaves such slots uncovered.
         */
        int matched[];
        /**
         * 1 for a face-down slot, 0 for one turned by a pick.
         */
        int hidden[];
        /**
         * Picks and the timer countdown only happen while this is 1.
         */
        int state;
        int width;
        int height;
        /**
         * Grid coordinate in steps of 25 from 0 to 75, not pixels; keyPressed maps it with cursorY
         * to cursor.
         */
        int cursorX;
        /**
         * Grid coordinate in steps of 32 from 0 to 96.
         */
        int cursorY;
        /**
         * Sum of the timer left at each cleared stage.
         */
        int score;
        /**
         * Top-left pixel of the board, set once in the constructor.
         */
        int originX;
        int originY;
        /**
         * Face value of the first pick, compared against the second.
         */
        int firstValue;
        /**
         * 1-based slot of the first pick, so that slot cannot also be the second pick.
         */
        int firstIndex;
        /**
         * Counts paints during play, not seconds; run ends the game when it reaches 0.
         */
        int timer;
        /**
         * Cards matched in the current stage, two per pair; 16 clears the stage.
         */
        int matchedCards;
        Font font;
        /**
         * Runs run() for the life of the canvas.
         */
        Thread thread;
        private final MemoryMidlet midlet;

        /**
         * Sets up a game in the intro state, loads every image, adds the commands and lastly
         * starts the thread, so run() begins with all fields set.
         */
        GameCanvas(final MemoryMidlet midlet) {
            this.midlet = midlet;
            cardImages = new Image[8];

            cardImages[0] = null;
            cardImages[1] = null;
            cardImages[2] = null;
            cardImages[3] = null;
            cardImages[4] = null;
            cardImages[5] = null;
            cardImages[6] = null;
            cardImages[7] = null;


            overlayImages = new Image[2];
            overlayImages[0] = null;
            overlayImages[1] = null;

            // Each of the five rows holds the values 1 to 8 exactly twice, which is what lets all
            // 16 cards pair off.
            layouts = new int[][] {
                {
                    6, 4, 3, 1, 8, 2, 7, 5, 1, 3, 2, 4, 6, 8, 5, 7
                },
                {
                    7, 5, 8, 6, 4, 2, 3, 1, 5, 7, 2, 8, 1, 3, 4, 6
                },
                {
                    1, 3, 4, 5, 6, 7, 8, 2, 1, 3, 8, 7, 6, 5, 4, 2
                },
                {
                    8, 7, 4, 1, 5, 7, 2, 3, 8, 5, 2, 1, 6, 4, 3, 6
                },
                {
                    8, 6, 3, 1, 8, 5, 4, 2, 3, 2, 5, 7, 1, 4, 6, 7
                }
            };

            matched = new int[] {
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
            };

            hidden = new int[] {
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
            };

            // The cursor starts on the top-left slot, matching cursorX and cursorY of 0.
            cursor = 1;
            cursorX = 0;
            cursorY = 0;

            state = -1;

            // An empty name makes the first Start open the name box.
            midlet.playerName = "";

            // Each stage begins with 800 paints on the timer.
            timer = 800;
            width = getWidth();
            height = getHeight();

            // Four columns 30 px apart span 120 px, so subtracting 60 centres them; a
            // 240-pixel-wide screen gives originX 60.
            originX = getWidth() / 2 - 60;

            // Four rows 37 px apart span 148 px, so subtracting 74 centres them; a 320-pixel-tall
            // screen gives originY 86.
            originY = getHeight() / 2 - 74;

            // All images load in one try block, so a failure leaves that image and every later one
            // null and is only printed.
            try {
                introImage = Image.createImage("/intro.png");
                backgroundImage = Image.createImage("/bg.png");

                cardImages[0] = Image.createImage("/1.png");
                cardImages[1] = Image.createImage("/2.png");
                cardImages[2] = Image.createImage("/3.png");
                cardImages[3] = Image.createImage("/4.png");
                cardImages[4] = Image.createImage("/5.png");
                cardImages[5] = Image.createImage("/6.png");
                cardImages[6] = Image.createImage("/7.png");
                cardImages[7] = Image.createImage("/8.png");

                overlayImages[0] = Image.createImage("/card1.png");
                overlayImages[1] = Image.createImage("/card2.png");

            } catch (Exception e) {
                System.err.println("Problem loading image " + e);
            }

            // commandAction dispatches on these label strings, so a label changed here must also
            // change there.
            addCommand(new Command("Start", Command.SCREEN, 1));
            addCommand(new Command("High Score", Command.SCREEN, 2));
            addCommand(new Command("Instructions", Command.SCREEN, 3));
            addCommand(new Command("Reset", Command.SCREEN, 4));
            addCommand(new Command("Quit", Command.SCREEN, 5));

            setCommandListener(this);


            // Every card starts face down.
            int ctr = 0;

            while (ctr < 16) {
                hidden[ctr] = 1;
                ctr++;
            }


            thread = new Thread(this);
            thread.start();



        }


        /**
         * Drawn in layers: all faces, then covers over hidden unmatched cards, then the cursor
         * frame, with the intro last over everything in state -1. stage indexes layouts, so once
         * the fifth stage is cleared and stage is 5, only the blank screen is drawn until run()
         * ends the game.
         */
        public void paint(Graphics g) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, getWidth(), getHeight());
            if (stage > 4) {
                return;
            }

            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            // The background and the intro both use offsets that centre a 250-pixel square on the
            // screen.
            g.drawImage(backgroundImage, (width - 250) / 2,
                        (height - 250) / 2,
                        Graphics.TOP | Graphics.LEFT);

            //draws the face layout of all the cards
            g.drawImage(cardImages[layouts[stage][0]-1], originX,
                        originY,
                        Graphics.TOP | Graphics.LEFT);

            // Columns step 30 px right of originX.
            g.drawImage(cardImages[layouts[stage][1]-1], originX + 30,
                        originY,
                        Graphics.TOP | Graphics.LEFT);

            g.drawImage(cardImages[layouts[stage][2]-1], originX + 60,
                        originY,
                        Graphics.TOP | Graphics.LEFT);

            g.drawImage(cardImages[layouts[stage][3]-1], originX + 90,
                        originY,
                        Graphics.TOP | Graphics.LEFT);

            // The second row starts 37 px lower; rows three and four follow at 74 and 111.
            g.drawImage(cardImages[layouts[stage][4]-1], originX,
                        originY + 37,
                        Graphics.TOP | Graphics.LEFT);

            g.drawImage(cardImages[layouts[stage][5]-1], originX + 30,
                        originY + 37,
                        Graphics.TOP | Graphics.LEFT);

            g.drawImage(cardImages[layouts[stage][6]-1], originX + 60,
                        originY + 37,
                        Graphics.TOP | Graphics.LEFT);

            g.drawImage(cardImages[layouts[stage][7]-1], originX + 90,
                        originY + 37,
                        Graphics.TOP | Graphics.LEFT);

            g.drawImage(cardImages[layouts[stage][8]-1], originX,
                        originY + 74,
                        Graphics.TOP | Graphics.LEFT);

            g.drawImage(cardImages[layouts[stage][9]-1], originX + 30,
                        originY + 74,
                        Graphics.TOP | Graphics.LEFT);

            g.drawImage(cardImages[layouts[stage][10]-1], originX + 60,
                        originY + 74,
                        Graphics.TOP | Graphics.LEFT);

            g.drawImage(cardImages[layouts[stage][11]-1], originX + 90,
                        originY + 74,
                        Graphics.TOP | Graphics.LEFT);

            g.drawImage(cardImages[layouts[stage][12]-1], originX,
                        originY + 111,
                        Graphics.TOP | Graphics.LEFT);

            g.drawImage(cardImages[layouts[stage][13]-1], originX + 30,
                        originY + 111,
                        Graphics.TOP | Graphics.LEFT);

            g.drawImage(cardImages[layouts[stage][14]-1], originX + 60,
                        originY + 111,
                        Graphics.TOP | Graphics.LEFT);

            g.drawImage(cardImages[layouts[stage][15]-1], originX + 90,
                        originY + 111,
                        Graphics.TOP | Graphics.LEFT);

            //covers cards that are hidden and not yet matched
            if (hidden[0] == 1 && matched[0] == 0) {
                g.drawImage(overlayImages[0], originX,
                            originY,
                            Graphics.TOP | Graphics.LEFT);
            }
            if (hidden[1] == 1 && matched[1] == 0) {
                g.drawImage(overlayImages[0], originX + 30,
                            originY,
                            Graphics.TOP | Graphics.LEFT);
            }
            if (hidden[2] == 1 && matched[2] == 0) {
                g.drawImage(overlayImages[0], originX + 60,
                            originY,
                            Graphics.TOP | Graphics.LEFT);
            }
            if (hidden[3] == 1 && matched[3] == 0) {
                g.drawImage(overlayImages[0], originX + 90,
                            originY,
                            Graphics.TOP | Graphics.LEFT);
            }


            if (hidden[4] == 1 && matched[4] == 0) {
                g.drawImage(overlayImages[0], originX,
                            originY + 37,
                            Graphics.TOP | Graphics.LEFT);
            }
            if (hidden[5] == 1 && matched[5] == 0) {
                g.drawImage(overlayImages[0], originX + 30,
                            originY + 37,
                            Graphics.TOP | Graphics.LEFT);
            }
            if (hidden[6] == 1 && matched[6] == 0) {
                g.drawImage(overlayImages[0], originX + 60,
                            originY + 37,
                            Graphics.TOP | Graphics.LEFT);
            }
            if (hidden[7] == 1 && matched[7] == 0) {
                g.drawImage(overlayImages[0], originX + 90,
                            originY + 37,
                            Graphics.TOP | Graphics.LEFT);
            }
            if (hidden[8] == 1 && matched[8] == 0) {
                g.drawImage(overlayImages[0], originX,
                            originY + 74,
                            Graphics.TOP | Graphics.LEFT);
            }
            if (hidden[9] == 1 && matched[9] == 0) {
                g.drawImage(overlayImages[0], originX + 30,
                            originY + 74,
                            Graphics.TOP | Graphics.LEFT);
            }
            if (hidden[10] == 1 && matched[10] == 0) {
                g.drawImage(overlayImages[0], originX + 60,
                            originY + 74,
                            Graphics.TOP | Graphics.LEFT);
            }
            if (hidden[11] == 1 && matched[11] == 0) {
                g.drawImage(overlayImages[0], originX + 90,
                            originY + 74,
                            Graphics.TOP | Graphics.LEFT);
            }


            if (hidden[12] == 1 && matched[12] == 0) {
                g.drawImage(overlayImages[0], originX,
                            originY + 111,
                            Graphics.TOP | Graphics.LEFT);
            }
            if (hidden[13] == 1 && matched[13] == 0) {
                g.drawImage(overlayImages[0], originX + 30,
                            originY + 111,
                            Graphics.TOP | Graphics.LEFT);
            }
            if (hidden[14] == 1 && matched[14] == 0) {
                g.drawImage(overlayImages[0], originX + 60,
                            originY + 111,
                            Graphics.TOP | Graphics.LEFT);
            }
            if (hidden[15] == 1 && matched[15] == 0) {
                g.drawImage(overlayImages[0], originX + 90,
                            originY + 111,
                            Graphics.TOP | Graphics.LEFT);
            }
            //draws the cursor frame over the selected card
            if (cursor == 1) {
                g.drawImage(overlayImages[1], originX,
                            originY,
                            Graphics.TOP | Graphics.LEFT);
            }

            if (cursor == 2) {
                g.drawImage(overlayImages[1], originX + 30,
                            originY,
                            Graphics.TOP | Graphics.LEFT);
            }
            if (cursor == 3) {
                g.drawImage(overlayImages[1], originX + 60,
                            originY,
                            Graphics.TOP | Graphics.LEFT);
            }
            if (cursor == 4) {
                g.drawImage(overlayImages[1], originX + 90,
                            originY,
                            Graphics.TOP | Graphics.LEFT);
            }

            if (cursor == 5) {
                g.drawImage(overlayImages[1], originX,
                            originY + 37,
                            Graphics.TOP | Graphics.LEFT);
            }

            if (cursor == 6) {
                g.drawImage(overlayImages[1], originX + 30,
                            originY + 37,
                            Graphics.TOP | Graphics.LEFT);
            }

            if (cursor == 7) {
                g.drawImage(overlayImages[1], originX + 60,
                            originY + 37,
                            Graphics.TOP | Graphics.LEFT);
            }

            if (cursor == 8) {
                g.drawImage(overlayImages[1], originX + 90,
                            originY + 37,
                            Graphics.TOP | Graphics.LEFT);
            }

            if (cursor == 9) {
                g.drawImage(overlayImages[1], originX,
                            originY + 74,
                            Graphics.TOP | Graphics.LEFT);
            }

            if (cursor == 10) {
                g.drawImage(overlayImages[1], originX + 30,
                            originY + 74,
                            Graphics.TOP | Graphics.LEFT);
            }

            if (cursor == 11) {
                g.drawImage(overlayImages[1], originX + 60,
                            originY + 74,
                            Graphics.TOP | Graphics.LEFT);
            }

            if (cursor == 12) {
                g.drawImage(overlayImages[1], originX + 90,
                            originY + 74,
                            Graphics.TOP | Graphics.LEFT);
            }

            if (cursor == 13) {
                g.drawImage(overlayImages[1], originX,
                            originY + 111,
                            Graphics.TOP | Graphics.LEFT);
            }

            if (cursor == 14) {
                g.drawImage(overlayImages[1], originX + 30,
                            originY + 111,
                            Graphics.TOP | Graphics.LEFT);
            }

            if (cursor == 15) {
                g.drawImage(overlayImages[1], originX + 60,
                            originY + 111,
                            Graphics.TOP | Graphics.LEFT);
            }

            if (cursor == 16) {
                g.drawImage(overlayImages[1], originX + 90,
                            originY + 111,
                            Graphics.TOP | Graphics.LEFT);
            }




            // Text is drawn in black over the board.
            g.setColor(0, 0, 0);
            // The countdown lives here, so it ticks once per paint during play, whether the
            // repaint came from the run thread or from a command.
            if (state == 1) {
                timer--;
            }

           // Stage is shown 1-based: stage 0 reads as Stage 1.
           g.drawString("Stage " + (stage + 1) + " Score " + score, 10, 0,
                        Graphics.TOP | Graphics.LEFT);
            // The bottom status line sits 25 px above the screen bottom.
            g.drawString("Timer " + timer + " Cards " + matchedCards, 10,
                         height - 25,
                         Graphics.TOP | Graphics.LEFT);


            // In state 0 the prompt to press Start sits just above the status line.
            if (state == 0) {
                if (matchedCards == 10) {
                    g.drawString("Stage " + (stage + 1) + " Completed", 0, 20,
                                 Graphics.TOP | Graphics.LEFT);


                }
                g.drawString("Press Start", 10, height - 40,
                             Graphics.TOP | Graphics.LEFT);
            }
            // Drawn last so the intro covers the board in state -1.
            if (state == -1) {
                g.drawImage(introImage, (width - 250) / 2,
                            (height - 250) / 2,
                            Graphics.TOP | Graphics.LEFT);
            }

        }





                /**
                 * Loops forever on the canvas thread: checks for game end, asks for a repaint,
                 * then sleeps 100 ms. Because paint lowers the timer, these repaints are what
                 * drive the countdown.
                 */
                public void run() {
                        while(true){
                        // The game ends either when the timer has run out or when play has passed
                        // the fifth stage. The score is saved and put into the message before it
                        // is zeroed, so this order must hold.
                        if (timer <= 0 || stage > 4) {
                            saveScore(score, midlet.playerName, "CandyPairs");
                            // Returns to the waiting state with a fresh board, so the next Start
                            // begins stage 1 with a full timer.
                            stage = 0;
                            matchedCards = 0;
                            timer = 800;
                            flips = 0;
                            state = 0;

                            // Turns every card face down and clears every match.
                            int ctr = 0;
                            while (ctr < 16) {
                                hidden[ctr] = 1;
                                matched[ctr] = 0;
                                ctr++;
                            }
                            // Switches the display to a Form; its Continue command brings the
                            // canvas back.
                            showMessage("Game Over" + "\n" + " Score " + score, "candypairs.png");
                            score = 0;
                        }

                            repaint();
                         try {
                             // This paces the loop above, which has no exit.
                             Thread.sleep(100);
                         } catch (Exception e) {
                         }

                     }
                 }


        /**
         * Handles each key in a fixed order: move the cursor, recompute its slot, hide open cards
         * if no pick is pending, advance a cleared stage, then act on a pick. It calls no repaint;
         * the run thread shows the change on its next pass.
         */
        public void keyPressed(int keyCode) {

            // getGameAction maps device keys such as a joystick to UP, DOWN, LEFT, RIGHT and FIRE.
            int action = getGameAction(keyCode);

            // The keypad digits 2, 8, 4 and 6 move the cursor even where the device maps no game
            // action to them.
            if (action == UP || keyCode == KEY_NUM2) {
                // Each move is one grid step, clamped to 0..96 vertically and 0..75 horizontally,
                // so a press at an edge leaves the cursor in place.
                cursorY = cursorY - 32;
                if (cursorY < 0) {
                    cursorY = 0;
                }
            }
            if (action == DOWN || keyCode == KEY_NUM8) {
                cursorY = cursorY + 32;
                if (cursorY > 96) {
                    cursorY = 96;
                }
            }
            if (action == LEFT || keyCode == KEY_NUM4) {
                cursorX = cursorX - 25;
                if (cursorX < 0) {
                    cursorX = 0;
                }
            }
            if (action == RIGHT || keyCode == KEY_NUM6) {
                cursorX = cursorX + 25;
                if (cursorX > 75) {
                    cursorX = 75;
                }
            }
            // Maps the grid coordinate to a slot, cursor = 1 + cursorX / 25 + 4 * (cursorY / 32);
            // for cursorX 50 and cursorY 64 this gives 3 + 8 = 11.
            if (cursorX == 0 && cursorY == 0) {
                cursor = 1;
            }
            if (cursorX == 25 && cursorY == 0) {
                cursor = 2;
            }
            if (cursorX == 50 && cursorY == 0) {
                cursor = 3;
            }
            if (cursorX == 75 && cursorY == 0) {
                cursor = 4;
            }
            if (cursorX == 0 && cursorY == 32) {
                cursor = 5;
            }
            if (cursorX == 25 && cursorY == 32) {
                cursor = 6;
            }
            if (cursorX == 50 && cursorY == 32) {
                cursor = 7;
            }
            if (cursorX == 75 && cursorY == 32) {
                cursor = 8;
            }
            if (cursorX == 0 && cursorY == 64) {
                cursor = 9;
            }
            if (cursorX == 25 && cursorY == 64) {
                cursor = 10;
            }
            if (cursorX == 50 && cursorY == 64) {
                cursor = 11;
            }
            if (cursorX == 75 && cursorY == 64) {
                cursor = 12;
            }
            if (cursorX == 0 && cursorY == 96) {
                cursor = 13;
            }
            if (cursorX == 25 && cursorY == 96) {
                cursor = 14;
            }
            if (cursorX == 50 && cursorY == 96) {
                cursor = 15;
            }
            if (cursorX == 75 && cursorY == 96) {
                cursor = 16;
            }

            // With no pick pending, every card goes face down again. This is what turns back an
            // unmatched pair: it stays visible until the next key press of any kind. Matched cards
            // stay shown because paint does not cover them.
            if (flips == 0) {

                int ctr = 0;

                while (ctr < 16) {
                    hidden[ctr] = 1;
                    ctr++;
                }
            }

            // The stage only advances on the key press after the last pair is found, since this
            // check runs before the pick below.
            if (matchedCards == 16) {
                // Clearing stage index 4 makes stage 5, which run treats as the end of the game.
                stage++;
                // The stage bonus is the timer left; clearing a stage with 350 ticks left adds
                // 350.
                score += timer;
                matchedCards = 0;
                timer = 800;

                int ctr = 0;

                while (ctr < 16) {
                    hidden[ctr] = 1;
                    ctr++;
                }

                ctr = 0;

                while (ctr < 16) {
                    matched[ctr] = 0;
                    ctr++;
                }
            }

            // Picks are taken only while playing. Movement above runs first, so a press acts on
            // the cursor as just moved.
            if ((action == FIRE || keyCode == KEY_NUM5) && (state == 1 && stage < 5)) {
                // First pick: opens the slot and remembers its value and slot. flips becomes 1
                // here, but the next test fails because cursor still equals firstIndex, so one
                // press never makes both picks.
                if (flips == 0) {
                    flips++;
                    hidden[cursor - 1] = 0;
                    firstValue = layouts[stage][cursor - 1];
                    firstIndex = cursor;
                }

                // The second pick must be a different slot; pressing on the first slot again is
                // ignored.
                if (flips == 1 && cursor != firstIndex) {
                    hidden[cursor - 1] = 0;

                    // Setting flips back to 0 makes the next key press cover the pair again unless
                    // it matched.
                    flips = 0;


                    // The matched test on the second slot keeps an already-found pair from being
                    // counted twice. Example: in stage 0, slots 1 and 13 both hold 6, so picking 1
                    // then 13 adds 2 to matchedCards and marks both slots.
                    if (layouts[stage][cursor - 1] == firstValue && matched[cursor - 1] == 0) {
                        matchedCards = matchedCards + 2;
                        matched[firstIndex - 1] = 1;
                        matched[cursor - 1] = 1;



                    }
                }
            }

        }


        /**
         * Serves the canvas, the name TextBox and each message Form, telling commands apart only
         * by their labels; each label test runs in turn.
         */
        public void commandAction(Command c, Displayable d) {

            if (c.getLabel().equals("Instructions")) {
                String data =
                    "Player must match 8 pairs of cards by clicking on a card one at a time. To pick a card, use the phone\u2019s directional button or the numbers \u201c2\u201d (to move up), \u201c4\u201d (to move left), \u201c6\u201d (to move right), and \u201c8\u201d (to move down) on the keypad. To reveal an icon under the chosen card, press on the phone\u2019s directional button or press the number \u201c5\u201d on the keypad. Player is given a time limit to match all pairs.";
                showMessage(data, "candypairs.png");
            }
            // Continue comes from a message Form and returns to the canvas.
            if (c.getLabel().equals("Continue")) {
                midlet.display.setCurrent(midlet.canvas);
            }
            if (c.getLabel().equals("High Score")) {
                String data = loadScore("CandyPairs");
                showMessage(data, "candypairs.png");
            }
            if (c.getLabel().equals("Start")) {

                // Start only changes state from intro or waiting; during play it just repaints.
                if (state == 0 || state == -1) {
                    state = 1;
                    // The name is asked for only while it is empty, so later games reuse it.
                    if(midlet.playerName.equals("")){
                    midlet.textBox = new TextBox("Input name", "", 100, TextField.ANY);
                    midlet.textBox.addCommand(new Command("Ok", Command.SCREEN, 1));
                    midlet.display.setCurrent(midlet.textBox);
                    // The TextBox's Ok command comes back to this same method.
                    midlet.textBox.setCommandListener(this);
                    }
                }
                repaint();

            }
            if (c.getLabel().equals("Continue")) {
                midlet.display.setCurrent(midlet.canvas);
            }
            // Reset starts a new game in the waiting state without saving the score.
            if (c.getLabel().equals("Reset")) {
                cursor = 1;
                cursorX = 0;
                cursorY = 0;
                timer = 800;
                stage = 0;
                matchedCards = 0;
                flips = 0;
                score = 0;
                state = 0;

                int ctr = 0;

                while (ctr < 16) {
                    hidden[ctr] = 1;
                    ctr++;
                }

                ctr = 0;

                while (ctr < 16) {
                    matched[ctr] = 0;
                    ctr++;
                }
                repaint();
            }
            if (c.getLabel().equals("Ok")) {
                // Whatever was typed becomes the name, even if it is empty.
                midlet.playerName = midlet.textBox.getString();
                // Either way a message Form follows, and its Continue leads back to the canvas.
                if (midlet.playerName.length() > 0) {
                    String data =
                        "Player must match 8 pairs of cards by clicking on a card one at a time. To pick a card, use the phone\u2019s directional button or the numbers \u201c2\u201d (to move up), \u201c4\u201d (to move left), \u201c6\u201d (to move right), and \u201c8\u201d (to move down) on the keypad. To reveal an icon under the chosen card, press on the phone\u2019s directional button or press the number \u201c5\u201d on the keypad. Player is given a time limit to match all pairs.";
                    showMessage(data, "candypairs.png");
                } else {
                    showMessage("Name must not be blank", "candypairs.png");
                }
            }
            // Quit ends the MIDlet at once; the current score is not saved.
            if (c.getLabel().equals("Quit")) {
                midlet.quit();
            }

        }

        /**
         * Keeps only the best score: reads the stored name|score record, and when the new score is
         * higher, deletes the whole store and writes a single new record.
         */
        public void saveScore(int score, String pname, String filename) {

            String scoreData = "";
            String nameData = "";
            int storedScore;

            try {
                // Passing true creates the store if it does not exist yet.
                RecordStore recordStore = RecordStore.openRecordStore(filename,
                    true);

                recordStore.enumerateRecords(null, null,
                                             false);

                String combined = "";
                int pipeCount = 0;

                int noOfRecords = recordStore.getNumRecords();

                // Record IDs are read from 1 up to the record count and joined into one string;
                // with the single record this method writes, combined is just name|score.
                for (int i = 1; i <= noOfRecords; i++) {
                    combined += new String(recordStore.getRecord(i));
                }

                // stored record has the form name|score
                for (int k = 0; k < combined.length(); k++) {
                    // Splits on pipes: text before the first pipe is the name, text between the
                    // first and second is the score, and anything later is dropped. For Ann|420,
                    // nameData is Ann and scoreData is 420.
                    if (combined.substring(k, k + 1).equals("|")) {
                        pipeCount++;
                    } else {
                        if (pipeCount == 0) {
                            nameData +=
                                combined.substring(k, k + 1);
                        }
                        if (pipeCount == 1) {
                            scoreData +=
                                combined.substring(k, k + 1);
                        }
                    }
                }

                System.out.println(nameData);
                System.out.println(scoreData);


                // Closed before parsing, so a parse failure does not leave the store open.
                recordStore.closeRecordStore();

                // An empty or new store leaves scoreData empty, so parseInt throws and
                // storedScore falls to 0. Any positive score is then saved; a score of 0 never is.
                storedScore = Integer.parseInt(scoreData);

            } catch (Exception e) {
                storedScore = 0;
                System.out.println(e);
            }
            // A tie does not replace the stored record; the new score must be strictly higher.
            if (score > storedScore) {

                try {
                    // Deleting the store drops the old record, so the next read finds only the new
                    // one; a failure here is only printed.
                    RecordStore.deleteRecordStore(filename);
                } catch (Exception e) {
                    System.out.println(e);
                }


                try {
                    RecordStore recordStore = RecordStore.openRecordStore(filename,
                        true);
                    // A name holding a pipe would split at that pipe on the next read, leaving a
                    // score field that does not parse.
                    String data = pname + "|" + Integer.toString(score);
                    byte[] bytes = data.getBytes();
                    recordStore.addRecord(bytes, 0, bytes.length);
                    recordStore.closeRecordStore();
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        }

        /**
         * Reads the stored record the same way saveScore does and returns the name and score
         * joined by one space; on an exception it returns an empty string.
         */
        public String loadScore(String filename) {
            String nameData = "";
            String scoreData = "";

            try {
                String combined = "";
                // Opening with true creates the store, so viewing the high score before any save
                // leaves an empty store behind.
                RecordStore recordStore = RecordStore.openRecordStore(filename,
                    true);

                recordStore.enumerateRecords(null, null,
                                             false);
                int pipeCount = 0;
                int noOfRecords = recordStore.getNumRecords();

                for (int i = 1; i <= noOfRecords; i++) {
                    combined += new String(recordStore.getRecord(i));
                }

                for (int k = 0; k < combined.length(); k++) {
                    if (combined.substring(k, k + 1).equals("|")) {
                        pipeCount++;
                    } else {
                        if (pipeCount == 0) {
                            nameData +=
                                combined.substring(k, k + 1);
                        }
                        if (pipeCount == 1) {
                            scoreData +=
                                combined.substring(k, k + 1);
                        }
                    }
                }

                System.out.println(nameData);
                System.out.println(scoreData);

                recordStore.closeRecordStore();

                // With no records both parts are empty and the result is a single space.
                return nameData + " " + scoreData;

            } catch (Exception e) {
                System.out.println(e);
                return "";
            }
        }


        /**
         * Builds a Form with the named resource image above the text and a second fixed image
         * below, adds Continue, and shows it; commandAction's Continue branch returns to the
         * canvas.
         */
        void showMessage(String data, String image) {


            // Each call replaces the previous Form held in midlet.form.
            midlet.form = new Form("Message");

            ImageItem ii = null;
            ImageItem im = null;

            // Both images load in one try, so if the first fails the second is not attempted.
            try {
                ii = new ImageItem("",
                                   Image.createImage("/" + image),
                                   ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_BEFORE | ImageItem.LAYOUT_NEWLINE_AFTER,
                                   "");

                im = new ImageItem("",
                                   Image.createImage("/mega.png"),
                                   ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_BEFORE | ImageItem.LAYOUT_NEWLINE_AFTER,
                                   "");

            } catch (Exception ex) {

            }

            midlet.form.append(ii);
            midlet.form.append(data);
            midlet.form.append(im);

            midlet.form.addCommand(new Command("Continue", Command.SCREEN, 1));
            // Form commands go to this canvas's commandAction.
            midlet.form.setCommandListener(this);

            midlet.display.setCurrent(midlet.form);
        }

    }

}
