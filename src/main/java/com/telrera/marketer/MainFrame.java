/*
 * Collects three paths (an input apk, a markets list and an output directory) and passes them to
 * Marketer.pack as a three-element array, either from command-line arguments or from a Swing
 * window. With no arguments, main builds the window on the event thread; with two or three, it
 * packs at once and reports the result on stderr. The window stacks two panels at the same bounds:
 * a default page of read-only labels filled by scanning the working directory, and a custom page
 * of text fields with file-chooser buttons. A link switches which page is visible, and the Start
 * button reads whichever page is showing. All state lives in final local components captured by
 * anonymous listeners.
 */
package com.telrera.marketer;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

/**
 * 主界面
 */
public class MainFrame extends JFrame {

    /**
     * The argument count picks the mode: 0 opens the GUI, 2 or 3 packs without a window, and any
     * other count (1, or 4 and more) prints usage and packs nothing. IOException can escape from
     * getCanonicalPath when resolving the default output.
     */
    public static void main(String[] args) throws IOException {
        if (args.length == 0) {// 无参数,启动GUI
            // The frame is built and shown on the event dispatch thread. If the constructor
            // throws, including an IOException from path resolution, the trace is printed and no
            // window appears.
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    try {
                        MainFrame frame = new MainFrame();
                        frame.setVisible(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (args.length == 2 || args.length == 3) {
            String apk = args[0];
            String markets = args[1];
            String apks;
            if (args.length == 2) {
                // With only two arguments, output defaults to "apks" under the working directory,
                // made canonical; run from /work it becomes /work/apks. The directory is not
                // created here.
                apks = new File(new File("."), "apks").getCanonicalPath();
            } else {
                apks = args[2];
            }
            // The order apk, markets, output must match what pack reads; the Start button builds
            // the array in the same order.
            boolean isSuccess = Marketer.pack(new String[] { apk, markets, apks });
            if (isSuccess) {
                // Success and failure both go to stderr, and neither sets the process exit code.
                System.err.println("恭喜~打包成功!请关注apk渠道信息是否存在乱码!如有问题请找开发 ^_^ !");
            } else {
                System.err.println("打包失败,请检查填写路径是否正确!找不到问题找开发 ^_^ !");
            }
        } else {
            System.err.println("参数错误! 请填写至少2个参数 1:apk路径 2:渠道列表markets.txt路径 3:apks输出路径(可不填,默认为程序根目录apks文件夹)");
        }
    }

    /**
     * 构造方法
     */
    public MainFrame() throws IOException {
        super();
        // The icon path is resolved against the working directory, not the classpath.
        setIconImage(Toolkit.getDefaultToolkit().getImage("icon.jpg"));
        // Resizing is off because every child is placed with fixed pixel bounds under null
        // layouts.
        setResizable(false);
        setFont(new Font("微软雅黑", Font.PLAIN, 14));
        setTitle("傻瓜打包工具");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setBounds(100, 100, 555, 340);
        // Centering on the screen replaces the 100,100 origin set above; only the 555x340 size
        // from setBounds is kept.
        setLocationRelativeTo(null);

        final JPanel contentPane = new JPanel();
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        setContentPane(contentPane);
        // With a null layout, each child must get explicit setBounds, or it has zero size and
        // never shows.
        contentPane.setLayout(null);

        // The default page shows only what the directory scan found, in labels the user cannot
        // edit.
        final JPanel apkPage = new JPanel();
        apkPage.setBounds(0, 5, 550, 170);
        contentPane.add(apkPage);
        apkPage.setLayout(null);

        final JPanel apkRow1 = new JPanel();
        apkRow1.setLayout(null);
        apkRow1.setBounds(5, 5, 540, 50);
        apkPage.add(apkRow1);

        JLabel apkLabel = new JLabel("* Apk位置:");
        apkLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        apkLabel.setForeground(Color.RED);
        apkLabel.setFont(new Font("微软雅黑", Font.PLAIN, 12));
        apkLabel.setBounds(8, 19, 90, 15);
        apkRow1.add(apkLabel);

        // This label stays empty unless the scan finds a file; Start treats empty text as "no apk
        // found".
        final JLabel apkPathLabel = new JLabel("");
        apkPathLabel.setFont(new Font("微软雅黑", Font.PLAIN, 14));
        apkPathLabel.setBounds(105, 19, 425, 15);
        apkRow1.add(apkPathLabel);

        final JPanel apkRow2 = new JPanel();
        apkRow2.setLayout(null);
        apkRow2.setBounds(5, 60, 540, 50);
        apkPage.add(apkRow2);

        JLabel marketsLabel = new JLabel("* 渠道列表位置:");
        marketsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        marketsLabel.setForeground(Color.RED);
        marketsLabel.setFont(new Font("微软雅黑", Font.PLAIN, 12));
        marketsLabel.setBounds(8, 19, 90, 15);
        apkRow2.add(marketsLabel);

        final JLabel marketsPathLabel = new JLabel("");
        marketsPathLabel.setFont(new Font("微软雅黑", Font.PLAIN, 14));
        marketsPathLabel.setBounds(105, 19, 425, 15);
        apkRow2.add(marketsPathLabel);

        final JPanel apkRow3 = new JPanel();
        apkRow3.setLayout(null);
        apkRow3.setBounds(5, 115, 540, 50);
        apkPage.add(apkRow3);

        JLabel outputLabel = new JLabel("* 输出路径:");
        outputLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        outputLabel.setForeground(Color.RED);
        outputLabel.setFont(new Font("微软雅黑", Font.PLAIN, 12));
        outputLabel.setBounds(8, 19, 90, 15);
        apkRow3.add(outputLabel);

        final JLabel outputPathLabel = new JLabel("");
        outputPathLabel.setFont(new Font("微软雅黑", Font.PLAIN, 14));
        outputPathLabel.setBounds(105, 19, 425, 15);
        apkRow3.add(outputPathLabel);
        // The default page starts visible, and the custom page below starts hidden. Both have the
        // same bounds, so the toggle must keep exactly one of them visible.
        apkPage.setVisible(true);

        // The custom page uses editable fields, prefilled by the same scan and changeable by
        // typing or through the choosers.
        final JPanel customPage = new JPanel();
        customPage.setBounds(0, 5, 550, 170);
        contentPane.add(customPage);
        customPage.setLayout(null);
        customPage.setVisible(false);

        final JPanel customRow1 = new JPanel();
        customRow1.setBounds(5, 5, 540, 50);
        customPage.add(customRow1);
        customRow1.setLayout(null);

        JLabel customApkLabel = new JLabel("* Apk位置:");
        customApkLabel.setFont(new Font("微软雅黑", Font.PLAIN, 12));
        customApkLabel.setForeground(Color.RED);
        customApkLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        customApkLabel.setBounds(8, 19, 90, 15);
        customRow1.add(customApkLabel);

        final JTextField customApkField = new JTextField();
        customApkField.setBounds(105, 10, 300, 35);
        customRow1.add(customApkField);
        customApkField.setColumns(10);

        JButton chooseApkButton = new JButton("选择原始Apk");
        chooseApkButton.setFont(new Font("微软雅黑", Font.PLAIN, 12));
        chooseApkButton.setBounds(410, 12, 123, 30);
        chooseApkButton.setFocusPainted(false);
        customRow1.add(chooseApkButton);

        final JPanel customRow2 = new JPanel();
        customRow2.setBounds(5, 60, 540, 50);
        customPage.add(customRow2);
        customRow2.setLayout(null);

        JLabel customMarketerLabel = new JLabel("* 渠道列表位置:");
        customMarketerLabel.setFont(new Font("微软雅黑", Font.PLAIN, 12));
        customMarketerLabel.setForeground(Color.RED);
        customMarketerLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        customMarketerLabel.setBounds(8, 19, 90, 15);
        customRow2.add(customMarketerLabel);

        final JTextField customMarketerField = new JTextField();
        customMarketerField.setColumns(10);
        customMarketerField.setBounds(105, 10, 300, 35);
        customRow2.add(customMarketerField);

        JButton chooseMarketerButton = new JButton("选择markets.txt");
        chooseMarketerButton.setFont(new Font("微软雅黑", Font.PLAIN, 12));
        chooseMarketerButton.setBounds(410, 12, 123, 30);
        chooseMarketerButton.setFocusPainted(false);
        customRow2.add(chooseMarketerButton);

        final JPanel customRow3 = new JPanel();
        customRow3.setBounds(5, 115, 540, 50);
        customPage.add(customRow3);
        customRow3.setLayout(null);

        JLabel customOutputLabel = new JLabel("* 输出路径:");
        customOutputLabel.setFont(new Font("微软雅黑", Font.PLAIN, 12));
        customOutputLabel.setForeground(Color.RED);
        customOutputLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        customOutputLabel.setBounds(8, 19, 90, 15);
        customRow3.add(customOutputLabel);

        final JTextField customOutputField = new JTextField();
        customOutputField.setColumns(10);
        customOutputField.setBounds(105, 10, 300, 35);
        customRow3.add(customOutputField);

        JButton outputButton = new JButton("选择输出目录");
        outputButton.setFont(new Font("微软雅黑", Font.PLAIN, 12));
        outputButton.setBounds(410, 12, 123, 30);
        outputButton.setFocusPainted(false);
        customRow3.add(outputButton);

        File currentDir = new File(".");
        // listFiles returns null if "." cannot be listed, which the next check covers.
        File[] childs = currentDir.listFiles();

        if (childs != null && childs.length > 0) {
            // Every match overwrites the last, so with several .apk files the last one in listing
            // order wins. That order is not specified, so the chosen apk can vary between runs.
            // Matching is case-sensitive: "APP.APK" is not matched, and only the exact name
            // markets.txt is.
            for (int i = 0; i < childs.length; i++) {
                if (childs[i].getName().endsWith(".apk")) {
                    customApkField.setText(childs[i].getCanonicalPath());
                    apkPathLabel.setText(childs[i].getCanonicalPath());
                }
                if (childs[i].getName().equals("markets.txt")) {
                    customMarketerField.setText(childs[i].getCanonicalPath());
                    marketsPathLabel.setText(childs[i].getCanonicalPath());
                }
            }
            // The output default is set only inside this branch, so an empty or unlistable working
            // directory leaves every path empty on both pages.
            customOutputField.setText(new File(currentDir, "apks").getCanonicalPath());
            outputPathLabel.setText(new File(currentDir, "apks").getCanonicalPath());
        }
        final JButton startButton = new JButton("开始");
        startButton.setBounds(5, 180, 540, 85);
        contentPane.add(startButton);
        startButton.setBackground(Color.LIGHT_GRAY);
        startButton.setFont(new Font("微软雅黑", Font.PLAIN, 50));
        startButton.setFocusPainted(false);
        startButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String apk, markets, output;
                // The visible page decides where inputs come from; values on the hidden page are
                // ignored.
                if (apkPage.isVisible()) {
                    apk = apkPathLabel.getText();
                    markets = marketsPathLabel.getText();
                    output = outputPathLabel.getText();
                    // An empty label means the scan found no file. Each failed check shows a modal
                    // dialog and returns before pack is called.
                    if (apk == null || apk.equals("")) {
                        new MessageDialog(MainFrame.this, true, "错误提示", "当前目录下没有 .apk 文件").show();
                        return;
                    }
                    if (markets == null || markets.equals("")) {
                        new MessageDialog(MainFrame.this, true, "错误提示", "当前目录下没有 markets.txt 文件").show();
                        return;
                    }
                } else {
                    // On the custom page all three fields must be non-empty. Text made only of
                    // spaces passes these checks unchanged.
                    apk = customApkField.getText();
                    markets = customMarketerField.getText();
                    output = customOutputField.getText();

                    if (apk == null || apk.equals("")) {
                        new MessageDialog(MainFrame.this, true, "错误提示", "apk路径不能为空").show();
                        return;
                    }
                    if (markets == null || markets.equals("")) {
                        new MessageDialog(MainFrame.this, true, "错误提示", "渠道路径不能为空").show();
                        return;
                    }
                    if (output == null || output.equals("")) {
                        new MessageDialog(MainFrame.this, true, "错误提示", "输出路径不能为空").show();
                        return;
                    }
                }

                // pack runs on the event dispatch thread, so the window does not repaint or
                // respond until it returns.
                boolean isSuccess = Marketer.pack(new String[] { apk, markets, output });
                if (isSuccess) {
                    // The HTML wrapper lets the dialog text break across lines with br.
                    new MessageDialog(MainFrame.this, true, "成功提示",
                            "<html><body>恭喜~打包成功!<br>请关注apk渠道信息是否存在乱码!<br>如有问题请找开发 ^_^ !<body></html>").show();
                } else {
                    new MessageDialog(MainFrame.this, true, "错误提示",
                            "<html><body>打包失败,请检查填写路径是否正确!<br>找不到问题找开发 ^_^ !<body></html>").show();
                }

            }
        });

        // Underlined blue HTML text makes the label look like a link; its text always names what
        // the next click will do.
        final JLabel switchPageLabel = new JLabel("<HTML><U>自定义目录...</U></HTML>");
        switchPageLabel.setForeground(Color.BLUE);
        switchPageLabel.setFont(new Font("微软雅黑 Light", Font.PLAIN, 17));
        switchPageLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        switchPageLabel.setBounds(400, 265, 138, 40);
        contentPane.add(switchPageLabel);
        // A full MouseListener requires all five methods, so four of them are empty and only
        // mouseClicked acts.
        switchPageLabel.addMouseListener(new MouseListener() {
            @Override
            public void mouseReleased(final MouseEvent e) {
            }

            @Override
            public void mousePressed(final MouseEvent e) {
            }

            @Override
            public void mouseExited(final MouseEvent e) {
            }

            @Override
            public void mouseEntered(final MouseEvent e) {
            }

            @Override
            public void mouseClicked(final MouseEvent e) {
                // 在默认目录页与自定义目录页之间切换
                if (apkPage.isVisible()) {
                    // Hiding one page and showing the other in the same click keeps exactly one
                    // page visible, which the Start button depends on.
                    apkPage.setVisible(false);
                    customPage.setVisible(true);
                    // The label now offers the way back to the default page.
                    switchPageLabel.setText("<HTML><U>返回...</U></HTML>");
                } else {
                    apkPage.setVisible(true);
                    customPage.setVisible(false);
                    switchPageLabel.setText("<HTML><U>自定义目录...</U></HTML>");
                }
            }
        });
        // The output chooser opens in the working directory and allows only directories. Its only
        // filter accepts directories, and the accept-all filter is turned off.
        outputButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                chooser.setDialogTitle("选择生成apks存放目录");
                chooser.setCurrentDirectory(new File("."));
                chooser.setAcceptAllFileFilterUsed(false);
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                chooser.addChoosableFileFilter(new FileFilter() {
                    @Override
                    public boolean accept(File f) {
                        // The name outputDir holds the path of any candidate file; whether it is a
                        // directory is what decides acceptance.
                        String outputDir = f.getAbsolutePath();
                        if (outputDir == null || outputDir.isEmpty()) {
                            return false;
                        }
                        if (f.isDirectory()) {
                            return true;
                        } else {
                            return false;
                        }
                    }

                    @Override
                    public String getDescription() {
                        return ("输出目录");
                    }
                });
                // showOpenDialog blocks until the user approves or cancels; canceling leaves the
                // field's earlier text.
                int returnVal = chooser.showOpenDialog(MainFrame.this);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    // Only the custom field is updated, so the default page keeps its scanned
                    // label. The path is absolute but not canonical, unlike the scanned defaults.
                    customOutputField.setText(chooser.getSelectedFile().getAbsolutePath());
                }
            }
        });
        // This chooser accepts single files only and starts in the working directory.
        chooseMarketerButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                chooser.setDialogTitle("选择渠道列表markets.txt文件");
                chooser.setCurrentDirectory(new File("."));
                chooser.setAcceptAllFileFilterUsed(false);
                chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                chooser.addChoosableFileFilter(new FileFilter() {
                    @Override
                    public boolean accept(File f) {
                        String outputDir = f.getAbsolutePath();
                        if (outputDir == null || outputDir.isEmpty()) {
                            return false;
                        }
                        // Directories must pass so the user can navigate into folders. Files pass
                        // on a case-sensitive ".txt" suffix, and any name is allowed, not just
                        // markets.txt.
                        if (outputDir.endsWith(".txt") || f.isDirectory()) {
                            return true;
                        } else {
                            return false;
                        }
                    }

                    @Override
                    public String getDescription() {
                        return ("文本文件(*.txt)");
                    }
                });
                int returnVal = chooser.showOpenDialog(MainFrame.this);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    // Approving writes the chosen path into the custom markets field only.
                    customMarketerField.setText(chooser.getSelectedFile().getAbsolutePath());
                }
            }
        });
        // The apk chooser is set up like the markets chooser but filters on the apk suffix.
        chooseApkButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                chooser.setDialogTitle("选择原始Apk文件");
                chooser.setCurrentDirectory(new File("."));
                chooser.setAcceptAllFileFilterUsed(false);
                chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                chooser.addChoosableFileFilter(new FileFilter() {
                    @Override
                    public boolean accept(File f) {
                        String outputDir = f.getAbsolutePath();
                        if (outputDir == null || outputDir.isEmpty()) {
                            return false;
                        }
                        // Directories pass for navigation. Files pass only on a case-sensitive
                        // ".apk" suffix, the same test the startup scan uses.
                        if (outputDir.endsWith(".apk") || f.isDirectory()) {
                            return true;
                        } else {
                            return false;
                        }
                    }

                    @Override
                    public String getDescription() {
                        return ("Apk文件(*.apk)");
                    }
                });
                int returnVal = chooser.showOpenDialog(MainFrame.this);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    // Only an approved choice changes the field; the default page's apk label is
                    // never touched by this button.
                    customApkField.setText(chooser.getSelectedFile().getAbsolutePath());
                }
            }
        });
    }
}
