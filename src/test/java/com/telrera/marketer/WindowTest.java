/*
 * Drives MainFrame's window as main opens it with no arguments, where it uses app.apk, markets.txt
 * and apks from the working folder. Each test writes fresh inputs there, starts a window and finds
 * components by type or text with a recursive search. Clicks that may open a modal dialog are
 * queued with invokeLater, which leaves the test thread free to poll for the dialog with waitUntil
 * and answer it. Other actions use invokeAndWait, so their effects are visible when the call
 * returns. After each test closeWindows disposes of every window, so the next start finds only its
 * own frame.
 */
package com.telrera.marketer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs 4 to 9: the window, started as main starts it, in the working folder target/work.
 */
public class WindowTest {

    /**
     * The link labels show their text as underlined HTML, and label() matches that exact markup.
     */
    private static final String CUSTOM_LINK = "<HTML><U>自定义目录...</U></HTML>";
    private static final String BACK_LINK = "<HTML><U>返回...</U></HTML>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder(new File(System.getProperty("user.dir")));

    /**
     * Relative paths resolve against the working folder, the same paths the window shows by
     * default.
     */
    private final File apk = new File("app.apk");
    private final File markets = new File("markets.txt");
    private final File apks = new File("apks");

    @BeforeClass
    public static void loadMouseEvent() throws Exception {
        // Loaded first by the test on the event thread while the X toolkit thread needs it too,
        // MouseEvent's class initialization deadlocks; so it is loaded before any window shows.
        Class.forName(MouseEvent.class.getName());
    }

    @Before
    public void writeInputs() throws Exception {
        MarketerTest.writeApk(apk);
        MarketerTest.writeMarkets(markets);
        // apks is shared by every test, and assertPacked requires exactly the files of this run.
        MarketerTest.deletePacked(apks, "app");
    }

    @After
    public void closeWindows() throws Exception {
        EventQueue.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
    }

    private static MainFrame start() throws Exception {
        MainFrame.main(new String[0]);
        // Returns only after the events queued before it have run, so a window that main shows
        // through the event queue is already up for the loop below.
        EventQueue.invokeAndWait(() -> { });
        for (Frame frame : Frame.getFrames()) {
            // Frame.getFrames still lists frames disposed by earlier tests; isShowing skips them.
            if (frame instanceof MainFrame && frame.isShowing()) {
                return (MainFrame) frame;
            }
        }
        throw new AssertionError("no window");
    }

    /**
     * Depth-first in component order, so get(0) and the field indexes 0 to 2 follow the order in
     * which the containers hold them.
     */
    private static <T extends Component> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    private static AbstractButton button(Container container, String text) {
        for (AbstractButton button : find(container, AbstractButton.class)) {
            if (text.equals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static JLabel label(Container container, String text) {
        for (JLabel label : find(container, JLabel.class)) {
            if (text.equals(label.getText())) {
                return label;
            }
        }
        // Returns null instead of failing, so callers can test whether a label is present with
        // assertNotNull.
        return null;
    }

    /** Clicks the link label, found by its text, as a mouse would. */
    private static void clickLink(MainFrame frame, String text) throws Exception {
        final JLabel link = label(frame, text);
        // A single MOUSE_CLICKED at (5, 5) reaches the label's mouse listeners just as a real
        // click would.
        EventQueue.invokeAndWait(() -> link.dispatchEvent(
                new MouseEvent(link, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
    }

    /** Clicks without waiting, since the button may open a modal dialog. */
    private static void click(AbstractButton button) {
        EventQueue.invokeLater(() -> button.doClick());
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms and fails once 10 seconds have passed without the condition holding.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
        }
    }

    private static JDialog showingDialog() throws Exception {
        final JDialog[] dialog = new JDialog[1];
        // Remembers the last showing JDialog found and returns true as soon as there is one.
        waitUntil(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    dialog[0] = (JDialog) window;
                }
            }
            return dialog[0] != null;
        });
        return dialog[0];
    }

    /** Reads the open MessageDialog, checks its title, closes it with its button and returns its message. */
    private static String answer(String title) throws Exception {
        final MessageDialog dialog = (MessageDialog) showingDialog();
        assertEquals(title, dialog.getTitle());
        String message = find(dialog, JLabel.class).get(0).getText();
        // Runs the click on the event thread and waits for it, so the dialog is already disposed
        // when the check below runs.
        EventQueue.invokeAndWait(() -> find(dialog, AbstractButton.class).get(0).doClick());
        assertFalse(dialog.isShowing());
        return message;
    }

    /** Picks the file in the open JFileChooser. */
    private static void choose(final File file) throws Exception {
        final JFileChooser chooser = find(showingDialog(), JFileChooser.class).get(0);
        EventQueue.invokeAndWait(() -> {
            // approveSelection closes the chooser as its approve button would.
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    @Test
    public void windowOpensWithThePathsOfTheWorkingFolder() throws Exception {
        MainFrame frame = start();

        assertEquals("傻瓜打包工具", frame.getTitle());
        for (File file : new File[] { apk, markets, apks }) {
            assertTrue(label(frame, file.getCanonicalPath()).isShowing());
        }
    }

    @Test
    public void startOnTheDefaultPageNamesAMissingFileOrPacks() throws Exception {
        // Without markets.txt the default page must report the missing file instead of packing.
        Files.delete(markets.toPath());
        MainFrame frame = start();
        click(button(frame, "开始"));
        assertEquals("当前目录下没有 markets.txt 文件", answer("错误提示"));
        frame.dispose();

        MarketerTest.writeMarkets(markets);
        click(button(start(), "开始"));
        assertTrue(answer("成功提示").contains("恭喜~打包成功!"));
        MarketerTest.assertPacked(apks, "app");
    }

    @Test
    public void linkSwitchesToTheCustomPageAndBack() throws Exception {
        MainFrame frame = start();
        JTextField apkField = find(frame, JTextField.class).get(0);

        clickLink(frame, CUSTOM_LINK);
        assertTrue(apkField.isShowing());
        assertFalse(label(frame, apk.getCanonicalPath()).isShowing());
        assertNotNull(label(frame, BACK_LINK));

        clickLink(frame, BACK_LINK);
        assertFalse(apkField.isShowing());
        assertTrue(label(frame, apk.getCanonicalPath()).isShowing());
        assertNotNull(label(frame, CUSTOM_LINK));
    }

    @Test
    public void choosersFillTheirFields() throws Exception {
        MainFrame frame = start();
        clickLink(frame, CUSTOM_LINK);
        final List<JTextField> fields = find(frame, JTextField.class);
        String[] buttons = { "选择原始Apk", "选择markets.txt", "选择输出目录" };
        File[] chosen = { folder.newFile("chosen.apk"), folder.newFile("chosen.txt"), folder.newFolder("chosen") };

        for (int i = 0; i < buttons.length; i++) {
            final int field = i;
            final String path = chosen[i].getAbsolutePath();
            click(button(frame, buttons[i]));
            choose(chosen[i]);
            // The field is filled only after the chooser closes on the event thread, so the test
            // polls for the chosen path.
            waitUntil(() -> fields.get(field).getText().equals(path));
        }
    }

    @Test
    public void startOnTheCustomPagePacksFromTheFieldsOrNamesTheFault() throws Exception {
        MainFrame frame = start();
        clickLink(frame, CUSTOM_LINK);
        final List<JTextField> fields = find(frame, JTextField.class);
        final File output = new File(folder.getRoot(), "custom");
        AbstractButton start = button(frame, "开始");

        // Only the output field changes; the other fields keep the paths the page starts with.
        EventQueue.invokeAndWait(() -> fields.get(2).setText(output.getPath()));
        click(start);
        answer("成功提示");
        MarketerTest.assertPacked(output, "app");

        EventQueue.invokeAndWait(() -> fields.get(0).setText(""));
        click(start);
        assertEquals("apk路径不能为空", answer("错误提示"));

        // A relative name that does not exist in the working folder, so packing fails and the
        // message reports it.
        EventQueue.invokeAndWait(() -> fields.get(0).setText("missing.apk"));
        click(start);
        assertTrue(answer("错误提示").contains("打包失败"));
    }

    @Test
    public void messageDialogShowsItsLinesOverTheWindowAndItsButtonClosesIt() throws Exception {
        MainFrame frame = start();
        click(button(frame, "开始"));
        JDialog dialog = showingDialog();

        assertSame(frame, dialog.getOwner());
        assertTrue(dialog.isModal());
        // The dialog's centre lying inside the frame shows that it was placed relative to its
        // owner.
        assertTrue(frame.getBounds().contains(dialog.getBounds().getCenterX(), dialog.getBounds().getCenterY()));
        // The <html> message shows as three lines, not as one line of markup
        JLabel message = find(dialog, JLabel.class).get(0);
        assertTrue(message.getPreferredSize().height > 2 * message.getFontMetrics(message.getFont()).getHeight());
        answer("成功提示");
        assertTrue(frame.isShowing());
    }
}
