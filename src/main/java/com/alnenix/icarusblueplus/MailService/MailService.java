package com.alnenix.icarusblueplus.MailService;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends one mail with a plain-text and an HTML alternative over authenticated SMTP. The server is
 * taken from the system properties mail.smtp.host, mail.smtp.port, mail.smtp.user and
 * mail.smtp.password. Blocks, so call it off the main thread.
 */
public class MailService {
    private final String from;
    private final String to;
    private final String subject;
    private final String textBody;
    private final String htmlBody;

    public MailService(String from, String to, String subject, String textBody, String htmlBody) {
        this.from = from;
        this.to = to;
        this.subject = subject;
        this.textBody = textBody;
        this.htmlBody = htmlBody;
    }

    public void sendAuthenticated() throws Exception {
        // The settings with authentication on, leaving the process's own properties as they are.
        final Properties props = new Properties(System.getProperties());
        props.setProperty("mail.smtp.auth", "true");
        Session session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(props.getProperty("mail.smtp.user"),
                        props.getProperty("mail.smtp.password"));
            }
        });

        MimeBodyPart textPart = new MimeBodyPart();
        textPart.setText(textBody, "utf-8");
        MimeBodyPart htmlPart = new MimeBodyPart();
        htmlPart.setContent(htmlBody, "text/html; charset=utf-8");
        // The last alternative is the preferred one, so HTML goes after the plain text.
        MimeMultipart multipart = new MimeMultipart("alternative");
        multipart.addBodyPart(textPart);
        multipart.addBodyPart(htmlPart);

        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(from));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        message.setSubject(subject);
        message.setContent(multipart);
        Transport.send(message);
    }
}
