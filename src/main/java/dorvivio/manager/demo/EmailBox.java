/*
 * Shows a modal dialog with To, Subject and body fields and a Send button. Pressing Send copies
 * the fields, closes the dialog and writes them, with the sender given at construction and the
 * current time, to a text file.
 */
package dorvivio.manager.demo;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class EmailBox extends Dialog implements ActionListener {

  Button send;
  TextArea ta;
  TextField tf1;
  TextField tf2;
  String input;
  String subject;
  String from;
  String to;
  Frame email;

  public EmailBox(Frame f, String sender) {
    // The dialog is modal with f as owner, so the setVisible(true) at the end of the constructor
    // does not return until Send disposes the dialog.
    super(f, "Email", true);
    from = sender;
    setLayout(new FlowLayout());
    setBackground(java.awt.Color.white);
    setLocation(100, 200);
    
    Panel tbu = new Panel(); //the send button

    send = new Button("Send");
    send.addActionListener(this);

    Panel side1 = new Panel(); //where to  
    tf1 = new TextField(40);
    tf1.setBackground(java.awt.Color.white);
    Label etiqueta1 = new Label("To:");
    side1.add(etiqueta1);
    side1.add(tf1);

    Panel side0 = new Panel(); //subject
    tf2 = new TextField(40);
    tf2.setBackground(java.awt.Color.white);
    Label etiqueta = new Label("Subject:");
    side0.add(etiqueta);
    side0.add(tf2);
    
    tbu.add(send);
    
    add(side1);
    add(side0);
    Panel side = new Panel(); //textarea
    ta = new TextArea(10, 40);
    ta.setBackground(java.awt.Color.white);
    side.add(ta);
    add(side);
    add(tbu);
    setSize(500, 400);
    setVisible(true);
    
  }
    
  public void actionPerformed(ActionEvent ae) {
    if (ae.getSource() == send) {
      input = ta.getText();
      to = tf1.getText();
      subject = tf2.getText();
      Calendar now = Calendar.getInstance(TimeZone.getDefault());

      // The field values are already copied into input, to and subject, so the window can close
      // before the file is written.
      dispose();
     
      try {
	// The name is relative, so the file goes in the process working directory and each send
	// replaces the previous contents.
	FileOutputStream fos = new FileOutputStream("emailTemp.txt");
	PrintStream ps = new PrintStream(fos);
	SimpleDateFormat formato = new SimpleDateFormat ("yyyy-MM-dd [HH:mm 5]"); 
	ps.println("to: " + to);
	ps.println("subject: " + subject);
	ps.println("from: " + from);
	ps.println("Time Stamp: " + formato.format(now.getTime()));
	ps.println("Body:\n" + input);
	ps.close();
      }  catch(Exception e) {
	// Any failure while opening or writing only prints this line, since the dialog is already gone
	// and nothing is retried.
	System.err.println("error when trying to write!\n");
      }

    }
  }
}
