/*
 * Checks how MainFrame.main handles its arguments by capturing System.err and comparing the last
 * line printed with the success, failure or usage text. The inputs come from the MarketerTest
 * helpers and sit in a temporary folder under the working directory. With two arguments the output
 * goes to the shared apks folder, so that test first removes earlier outputs.
 */
package com.telrera.marketer;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs 1 to 3: MainFrame started with arguments.
 */
public class CommandLineTest {

    private static final String SUCCESS = "恭喜~打包成功!请关注apk渠道信息是否存在乱码!如有问题请找开发 ^_^ !";
    private static final String FAILURE = "打包失败,请检查填写路径是否正确!找不到问题找开发 ^_^ !";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder(new File(System.getProperty("user.dir")));

    /**
     * Captured when the test object is built, before run replaces it, so restoreErr can put the
     * real stream back.
     */
    private final PrintStream err = System.err;

    @After
    public void restoreErr() {
        System.setErr(err);
    }

    /** Runs main and returns the last line it printed on standard error. */
    private String run(String... args) throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true, "UTF-8"));
        MainFrame.main(args);
        // String.split drops trailing empty strings, so a final newline does not leave an empty
        // last line.
        String[] lines = printed.toString("UTF-8").split("\n");
        return lines[lines.length - 1];
    }

    @Test
    public void threeArgumentsPackIntoTheOutputFolder() throws Exception {
        String apk = MarketerTest.writeApk(folder.newFile("app.apk")).getPath();
        String markets = MarketerTest.writeMarkets(folder.newFile("markets.txt")).getPath();
        File output = new File(folder.getRoot(), "out");

        assertEquals(SUCCESS, run(apk, markets, output.getPath()));
        MarketerTest.assertPacked(output, "app");
        // Reuses the same output folder; a markets path that does not exist must print the failure
        // text.
        assertEquals(FAILURE, run(apk, "missing.txt", output.getPath()));
    }

    @Test
    public void twoArgumentsPackIntoApksInTheWorkingFolder() throws Exception {
        String apk = MarketerTest.writeApk(folder.newFile("cli.apk")).getPath();
        String markets = MarketerTest.writeMarkets(folder.newFile("markets.txt")).getPath();
        File apks = new File("apks");
        // apks is relative to the working folder and outlives each test, and assertPacked demands
        // the exact file set, so leftovers from earlier runs are removed first.
        MarketerTest.deletePacked(apks, "cli");

        assertEquals(SUCCESS, run(apk, markets));
        MarketerTest.assertPacked(apks, "cli");
    }

    @Test
    public void otherArgumentCountsPrintTheUsage() throws Exception {
        assertEquals("参数错误! 请填写至少2个参数 1:apk路径 2:渠道列表markets.txt路径 3:apks输出路径(可不填,默认为程序根目录apks文件夹)",
                run("app.apk"));
    }
}
