package es.obdato.qvolslleida.util.mail;

import java.util.Map;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends plain-text mail over SMTP with a login, by default through Gmail's SMTP server over SSL.
 * JavaMail's own mail.smtp.* names given as Java system properties replace those defaults, so a
 * run can point it at another server.
 */
public class GMailSender extends Authenticator {

	private final String user;
	private final String password;
	private final Session session;

	public GMailSender(String user, String password) {
		this.user = user;
		this.password = password;

		Properties props = new Properties();
		props.setProperty("mail.transport.protocol", "smtp");
		props.setProperty("mail.smtp.host", "smtp.gmail.com");
		props.setProperty("mail.smtp.port", "465");
		props.setProperty("mail.smtp.ssl.enable", "true");
		props.setProperty("mail.smtp.auth", "true");
		for (Map.Entry<Object, Object> property : System.getProperties().entrySet()) {
			if (property.getKey().toString().startsWith("mail.smtp.")) {
				props.setProperty(property.getKey().toString(), property.getValue().toString());
			}
		}
		session = Session.getInstance(props, this);
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}

	/** Sends one message from sender to the comma-separated recipients; failures throw. */
	public synchronized void sendMail(String subject, String body, String sender, String recipients) throws MessagingException {
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(sender));
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		message.setSubject(subject, "UTF-8");
		message.setText(body, "UTF-8");
		Transport.send(message);
	}
}
