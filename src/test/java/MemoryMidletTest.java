/*
 * Drives a memory-card MIDlet in the headless MicroEmulator runner and checks each game feature.
 * It fires commands and key presses straight into the canvas, then reads canvas fields, the
 * current displayable and the "CandyPairs" record store. The static midlet and canvas are set once
 * and shared by every test, so state carries from one test to the next; the play hook rebuilds a
 * known start before each test. command always ends with settle, so screen changes are done before
 * assertions read them. pick and clearStage turn cell numbers into key presses made from the top
 * left corner.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts MemoryMidlet in the emulator once, headless, and drives it as a player does. The tests
 * run in name order, one or more for each job in turn; Quit ends the MIDlet and so comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MemoryMidletTest {
    /**
     * Shared by all tests: set once after the emulator starts and never reassigned.
     */
    static MemoryMidlet midlet;
    static MemoryMidlet.GameCanvas canvas;

    @BeforeClass
    public static void startInEmulator() {
        System.setProperty("java.awt.headless", "true");
        // The MIDlet is named by class and loaded through the system class loader, so the cast
        // below works on the same MemoryMidlet class the test sees.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "MemoryMidlet"});
        midlet = (MemoryMidlet) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.canvas;
        // Lets the first screen be shown before job01 reads it.
        settle();
    }

    /** Every test but the first begins in play, with a name kept and a form over the canvas. */
    @Before
    public void play() {
        // The canvas stays at -1 only until a command is run, since Reset leaves state 0 (see
        // job11), so this skip keeps the untouched intro for job01 alone.
        if (canvas.state == -1) {
            return;
        }
        command("Reset");
        // With a name already set, Start goes straight into play; job02 shows that an empty name
        // leads to the name box instead.
        midlet.playerName = "ann";
        command("Start");
        // Tests start with the Instructions form shown; key tests call keyPressed directly and
        // don't need the canvas shown.
        command("Instructions");
        // Each saving test starts with no store, which job09 relies on when it expects a blank
        // high score.
        deleteScores();
    }

    @Test
    public void job01StartShowsIntroWithCommands() {
        assertSame(canvas, current());
        assertEquals(-1, canvas.state);
        // Reads commands through the emulator's UI layer in the order they were added, so the
        // joined labels check both the set and its order.
        Vector commands = display().getCurrentUI().getCommandsUI();
        String labels = "";
        for (int i = 0; i < commands.size(); i++) {
            labels += ((CommandUI) commands.elementAt(i)).getCommand().getLabel() + ",";
        }
        assertEquals("Start,High Score,Instructions,Reset,Quit,", labels);
        // Paints into an off-screen image the size of the canvas, so the intro is drawn once with
        // no screen.
        canvas.paint(Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics());
    }

    @Test
    public void job02StartAsksForName() {
        command("Reset");
        midlet.playerName = "";
        command("Start");
        assertEquals(1, canvas.state);
        assertSame(midlet.textBox, current());
        assertEquals("Input name", midlet.textBox.getTitle());
    }

    @Test
    public void job03OkKeepsNameAndShowsInstructions() {
        // Reuses job02 to reach the name box from a reset game.
        job02StartAsksForName();
        midlet.textBox.setString("bob");
        command("Ok");
        assertEquals("bob", midlet.playerName);
        assertTrue(formText().indexOf("Player must match 8 pairs") >= 0);
    }

    @Test
    public void job03BlankNameIsRefused() {
        job02StartAsksForName();
        command("Ok");
        assertEquals("Name must not be blank", formText());
    }

    @Test
    public void job04ContinueShowsCanvas() {
        // Continue from the form left by play brings back the canvas.
        command("Continue");
        assertSame(canvas, current());
    }

    @Test
    public void job05CursorMoves() {
        // The cursor counts cells from 1 at the top left: 6 moves it to 2, down adds a row of 4 to
        // reach 6, then left and up return to 1. The DOWN game action moves it the same as the 8
        // key.
        canvas.keyPressed(Canvas.KEY_NUM6);
        assertEquals(2, canvas.cursor);
        canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
        assertEquals(6, canvas.cursor);
        canvas.keyPressed(Canvas.KEY_NUM4);
        canvas.keyPressed(Canvas.KEY_NUM2);
        assertEquals(1, canvas.cursor);
    }

    @Test
    public void job05CursorStopsAtEdges() {
        // Left and up first put the cursor at 1. Five rights and downs are more than the three
        // each needs, so ending at 16 shows it stops at the bottom right.
        canvas.keyPressed(Canvas.KEY_NUM4);
        canvas.keyPressed(Canvas.KEY_NUM2);
        assertEquals(1, canvas.cursor);
        for (int i = 0; i < 5; i++) {
            canvas.keyPressed(Canvas.KEY_NUM6);
            canvas.keyPressed(Canvas.KEY_NUM8);
        }
        assertEquals(16, canvas.cursor);
    }

    @Test
    public void job06EqualCardsStayUp() {
        // Stage 1 holds 6 at cells 0 and 12.
        pick(0);
        // matchedCards counts cards, not pairs, so one pair gives 2.
        pick(12);
        assertEquals(2, canvas.matchedCards);
        assertEquals(2, canvas.matched[0] + canvas.matched[12]);
        // Picking matched cells again must not count them twice.
        pick(0);
        pick(12);
        assertEquals(2, canvas.matchedCards);
    }

    @Test
    public void job06SameCardIsNoPair() {
        pick(0);
        pick(0);
        // Pressing 5 twice on one cell counts a single flip and forms no pair.
        assertEquals(1, canvas.flips);
        assertEquals(0, canvas.matchedCards);
    }

    @Test
    public void job06UnequalCardsHiddenOnNextPress() {
        pick(0);
        pick(1);
        // 0 in hidden means face up; an unequal pair stays face up until the next key, here 6,
        // hides both.
        assertEquals(0, canvas.hidden[0] + canvas.hidden[1]);
        assertEquals(0, canvas.matchedCards);
        canvas.keyPressed(Canvas.KEY_NUM6);
        assertEquals(2, canvas.hidden[0] + canvas.hidden[1]);
    }

    @Test
    public void job07ClearingStageAddsTimerLeft() {
        // Worked case: with 312 left, the key after the last pair moves stage 0 to 1, adds 312 to
        // a score of 0, refills the timer to 800 and clears the match count.
        canvas.timer = 312;
        clearStage();
        canvas.keyPressed(Canvas.KEY_NUM6);
        assertEquals(1, canvas.stage);
        assertEquals(312, canvas.score);
        assertEquals(800, canvas.timer);
        assertEquals(0, canvas.matchedCards);
    }

    @Test
    public void job08GameOverSavesScore() throws Exception {
        // A timer of 3 runs out soon after Continue, so gameOverText can poll for the end.
        canvas.score = 120;
        canvas.timer = 3;
        command("Continue");
        assertEquals("Game Over\n Score 120", gameOverText());
        assertEquals(0, canvas.state);
        assertEquals(0, canvas.score);
        // The saved record joins name and score with "|".
        assertEquals("ann|120", savedScore());
    }

    @Test
    public void job08OnlyHigherScoreReplacesSaved() throws Exception {
        // Trace: a score of 0 stores no record; 500 is kept, then 400 and an equal 500 leave ann
        // in place, and only 501 replaces it.
        canvas.saveScore(0, "ann", "CandyPairs");
        assertEquals(0, RecordStore.openRecordStore("CandyPairs", true).getNumRecords());
        canvas.saveScore(500, "ann", "CandyPairs");
        canvas.saveScore(400, "bob", "CandyPairs");
        canvas.saveScore(500, "cid", "CandyPairs");
        assertEquals("ann|500", savedScore());
        canvas.saveScore(501, "dan", "CandyPairs");
        assertEquals("dan|501", savedScore());
    }

    @Test
    public void job08FifthStageClearedEndsGame() throws Exception {
        // Stages count from 0, so 4 is the fifth; clearing it ends the game instead of moving on.
        canvas.stage = 4;
        clearStage();
        canvas.keyPressed(Canvas.KEY_NUM6);
        assertTrue(gameOverText().startsWith("Game Over"));
        assertEquals(0, canvas.state);
    }

    @Test
    public void job09HighScoreShowsSavedScore() {
        command("High Score");
        // With no store, the form shows a single space.
        assertEquals(" ", formText());
        canvas.saveScore(250, "ann", "CandyPairs");
        command("High Score");
        assertEquals("ann 250", formText());
    }

    @Test
    public void job10InstructionsShowsText() {
        command("Continue");
        command("Instructions");
        assertTrue(formText().startsWith("Player must match 8 pairs"));
    }

    @Test
    public void job11ResetStartsOver() {
        pick(5);
        canvas.score = 70;
        canvas.stage = 2;
        canvas.timer = 100;
        command("Reset");
        assertEquals(0, canvas.state);
        assertEquals(0, canvas.stage);
        assertEquals(0, canvas.score);
        assertEquals(800, canvas.timer);
        assertEquals(1, canvas.cursor);
        assertEquals(0, canvas.cursorX + canvas.cursorY);
        assertArrayEquals(new int[16], canvas.matched);
        assertEquals(1, canvas.hidden[5]);
        assertEquals(0, canvas.flips);
    }

    @Test
    public void job12QuitEndsMidlet() {
        // Sent directly, without settle, as the last step of the run.
        canvas.commandAction(new Command("Quit", Command.SCREEN, 5), canvas);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    static DisplayAccess display() {
        // The emulator's display access gives the UI-level command list that a MIDP Displayable
        // doesn't expose.
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static Displayable current() {
        return midlet.display.getCurrent();
    }

    static void command(String label) {
        // Every command goes through the canvas's commandAction, with the current displayable as
        // its source; only the label differs.
        canvas.commandAction(new Command(label, Command.SCREEN, 1), current());
        settle();
    }

    /** Waits until the emulator's event queue has shown what was set current. */
    static void settle() {
        // The runnable is queued behind earlier display events, so its count-down means they have
        // run; after 5 seconds the test fails rather than hangs.
        final CountDownLatch done = new CountDownLatch(1);
        midlet.display.callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        try {
            assertTrue(done.await(5, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            // Wrapped so the helpers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /** The text of the message form now shown, between its two images. */
    static String formText() {
        Form form = (Form) current();
        // Message forms hold image, text, image; the size check rejects any other form.
        assertEquals(3, form.size());
        return ((StringItem) form.get(1)).getText();
    }

    /** Waits for run() to end the game: the Game Over form shown, then the score zeroed. */
    static String gameOverText() throws InterruptedException {
        // The loop waits for both the form and the zeroed score, so job08 can assert score 0.
        // After 10 seconds it gives up and lets formText fail.
        long end = System.currentTimeMillis() + 10000;
        while (!(canvas.score == 0 && current() instanceof Form && formText().startsWith("Game Over"))
               && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return formText();
    }

    /** Moves the cursor from the top left corner to a cell, 0 to 15, and presses 5. */
    static void pick(int cell) {
        // Three left-and-up pairs reach the top left from any cell of the 4 by 4 grid. Then cell %
        // 4 moves right and cell / 4 moves down; for example, cell 12 takes no rights and three
        // downs.
        for (int i = 0; i < 3; i++) {
            canvas.keyPressed(Canvas.KEY_NUM4);
            canvas.keyPressed(Canvas.KEY_NUM2);
        }
        for (int i = 0; i < cell % 4; i++) {
            canvas.keyPressed(Canvas.KEY_NUM6);
        }
        for (int i = 0; i < cell / 4; i++) {
            canvas.keyPressed(Canvas.KEY_NUM8);
        }
        canvas.keyPressed(Canvas.KEY_NUM5);
    }

    /** Picks the eight pairs of the current stage's layout. */
    static void clearStage() {
        // Cells are picked by value, so cells of equal value come one after another; the final
        // check confirms that all 16 were matched.
        int[] layout = canvas.layouts[canvas.stage];
        for (int value = 1; value <= 8; value++) {
            for (int cell = 0; cell < 16; cell++) {
                if (layout[cell] == value) {
                    pick(cell);
                }
            }
        }
        assertEquals(16, canvas.matchedCards);
    }

    static String savedScore() throws Exception {
        // Opened without create, so a missing store throws. The tests find the best score in
        // record 1 after each replacement.
        RecordStore store = RecordStore.openRecordStore("CandyPairs", false);
        String data = new String(store.getRecord(1));
        store.closeRecordStore();
        return data;
    }

    static void deleteScores() {
        try {
            // Fails when no store exists yet, as before the first save, and the error is ignored.
            RecordStore.deleteRecordStore("CandyPairs");
        } catch (Exception e) {
        }
    }
}
