/*
 * Checks that a report passed to ACRA arrives by mail. Before each test a GreenMail SMTP server
 * starts on a dynamic local port with authentication off, and the mail.smtp system properties are
 * pointed at it; after each test they are cleared and the server stops. reportMail raises a silent
 * report, waits for exactly one message and checks its recipient. The tests then check the sender
 * and the body layout.
 */
package es.obdato.qvolslleida.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;

import org.acra.ACRA;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A crash report that ACRA handles arrives by mail at a local SMTP server. */
@RunWith(RobolectricTestRunner.class)
public class CrashMailTest {

	private GreenMail smtp;

	@Before
	public void startSmtp() {
		smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort())
				.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		smtp.start();
		// Set only after start, since the dynamic port is known only once the server is listening.
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
		System.setProperty("mail.smtp.ssl.enable", "false");
	}

	@After
	public void stopSmtp() {
		System.clearProperty("mail.smtp.host");
		System.clearProperty("mail.smtp.port");
		System.clearProperty("mail.smtp.ssl.enable");
		smtp.stop();
	}

	private MimeMessage reportMail() throws Exception {
		ACRA.getErrorReporter().handleSilentException(new IllegalStateException("boom"));
		// Waits up to 30 seconds for one message and fails the test if none arrives.
		assertTrue(smtp.waitForIncomingEmail(30000, 1));
		MimeMessage[] received = smtp.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("crashreports@mail.example", received[0].getRecipients(Message.RecipientType.TO)[0].toString());
		return received[0];
	}

	@Test
	public void aReportIsMailedFromTheDeviceAccountWithEachFieldNameOnALineAndItsValueAfter() throws Exception {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("owner@mail.example", "com.google"));

		MimeMessage mail = reportMail();

		assertEquals("owner@mail.example", mail.getFrom()[0].toString());
		// SMTP ends body lines with CRLF; folding them to LF lets the checks below use plain
		// newlines, e.g. a field name line, its value line, then a blank line.
		String body = ((String) mail.getContent()).replace("\r\n", "\n");
		assertTrue(body, body.contains("APP_VERSION_NAME\n1.0\n\nPHONE_MODEL\n"));
		// (?s) lets . span newlines, so matches() can cover the whole body around the STACK_TRACE
		// block.
		assertTrue(body, body.matches("(?s).*\nSTACK_TRACE\njava.lang.IllegalStateException: boom\n.*"));
	}

	@Test
	public void withoutAnAccountTheReportComesFromTheFallbackAddress() throws Exception {
		assertEquals("nobody@mail.example", reportMail().getFrom()[0].toString());
	}
}
