package com.borland.jbuilder.debugger.remote.server;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class DebugServerFrame_AboutBox extends JDialog implements ActionListener
{

    JPanel contentPanel; // BorderLayout
    JPanel headerPanel; // westPanel West, centerPanel Center
    JPanel southPanel; // FlowLayout
    JPanel westPanel; // FlowLayout
    JPanel centerPanel; // GridLayout
    
    JButton okButton; // 确定
    ImageIcon iconImage; // 图标
    
    JLabel iconLabel;
    JLabel productLabel; // JBuilder Remote Debugger Server
    JLabel versionLabel; // Version 4.0
    JLabel copyrightLabel; // Copyright Textarea
    JLabel extraLabel; // 空文本

    GridLayout centerLayout; // centerPanel布局管理器，4个JLabel
    FlowLayout flowLayout; // southPanel与westPanel的布局管理器
    FlowLayout spareLayout; // unused FlowLayout

    BorderLayout headerLayout; // headerPanel布局管理器
    BorderLayout contentLayout; // contentPanel布局管理器

    String productName;
    String version;
    String copyright;
    String extraText;

    public DebugServerFrame_AboutBox(Frame frame)
    {
        super(frame);
        contentPanel = new JPanel();
        headerPanel = new JPanel();
        southPanel = new JPanel();
        westPanel = new JPanel();
        centerPanel = new JPanel();

        okButton = new JButton();
        iconLabel = new JLabel();
        productLabel = new JLabel();
        versionLabel = new JLabel();
        copyrightLabel = new JLabel();
        extraLabel = new JLabel();

        contentLayout = new BorderLayout();
        headerLayout = new BorderLayout();
        flowLayout = new FlowLayout();
        spareLayout = new FlowLayout();
        centerLayout = new GridLayout();

        // 变量赋值
        productName = Messages.getMessage(8);
        version = Messages.getMessage(9);
        copyright = Messages.getMessage(7);
        extraText = "";
        
        // Window events are enabled so that processWindowEvent receives the close request even
        // with no listener added.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        try
        {
            initComponents();
        }
        catch(Exception exception)
        {
            // A layout failure is only printed; the dialog is still packed and can be shown.
            exception.printStackTrace();
        }
        // pack sizes the dialog from its contents, and the frame's about handler then reads this
        // as the preferred size when centering it.
        pack();
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        // Only the OK button registers this object as a listener, so the source check simply
        // guards the close.
        if(actionevent.getSource() == okButton)
            close();
    }

    void close()
    {
        dispose();
    }

    protected void processWindowEvent(WindowEvent windowevent)
    {
        // close runs before the default handling, so dispose happens on every close request
        // regardless of the dialog's default close operation.
        if(windowevent.getID() == WindowEvent.WINDOW_CLOSING)
            close();
        super.processWindowEvent(windowevent);
    }

    private void initComponents()
        throws Exception
    {
        //指定对话框的标题; 指定窗口是否可调整大小
        setTitle(Messages.getMessage(1));
        setResizable(false);

        // 设置布局管理器
        contentPanel.setLayout(contentLayout); // BorderLayout
        headerPanel.setLayout(headerLayout); // BorderLayout
        southPanel.setLayout(flowLayout); // FlowLayout
        westPanel.setLayout(flowLayout); // FlowLayout

        // 边界
        westPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        // 网格布局，指定行列数
        centerLayout.setRows(4);
        // Four rows in one column match the four labels added to centerPanel below; extraLabel
        // holds an empty string and keeps the fourth row blank.
        centerLayout.setColumns(1);
        
        // 文本
        productLabel.setText(productName);
        versionLabel.setText(version);
        copyrightLabel.setText(copyright);
        extraLabel.setText(extraText);
        centerPanel.setLayout(centerLayout); // GridLayout
        // The 60-pixel left inset moves the text away from the icon column.
        centerPanel.setBorder(new EmptyBorder(10, 60, 10, 10));

        okButton.setText(Messages.getMessage(17));
        okButton.addActionListener(this);
        westPanel.add(iconLabel, null);
        
        headerPanel.add(westPanel, "West");
        
        getContentPane().add(contentPanel, null);
        centerPanel.add(productLabel, null);
        centerPanel.add(versionLabel, null);
        centerPanel.add(copyrightLabel, null);
        centerPanel.add(extraLabel, null);
        headerPanel.add(centerPanel, "Center");
        
        southPanel.add(okButton, null);
        contentPanel.add(southPanel, "South");
        // headerPanel goes North and the button row South; nothing is placed in the Center of
        // contentPanel.
        contentPanel.add(headerPanel, "North");
    }
}
