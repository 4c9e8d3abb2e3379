/*
 * ACRA report sender that mails each crash report instead of using an email intent. send turns the
 * report into a text body, and sendMail delivers it through GMailSender. Any failure in sendMail
 * surfaces as IllegalStateException, which send rethrows as ReportSenderException.
 */
package es.obdato.qvolslleida.common;

import android.content.Context;

import es.obdato.qvolslleida.util.mail.GMailSender;
import es.obdato.qvolslleida.util.mail.UserEmailFetcher;

import java.util.Map;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.EmailIntentSender;
import org.acra.sender.ReportSenderException;

public class MyOwnAcra extends EmailIntentSender {

	Context context;
	public MyOwnAcra(Context ctx) {
		super(ctx);
		context = ctx;
	}

	@Override
	public void send(CrashReportData report) throws ReportSenderException {
		try {

			// Each field becomes its name, its value and a blank line, e.g.
			// "STACK_TRACE\n<trace>\n\n".
			String body = "";
			for (Map.Entry<ReportField, String> entry : report.entrySet()) {
				body += entry.getKey().name() + "\n";
				body += entry.getValue() + "\n\n";
			}
			sendMail(context, body);
		}catch (Exception e) {
			e.printStackTrace();
			// ACRA keeps a report that was not sent and tries it again later.
			throw new ReportSenderException("Crash report not mailed", e);
		}
	}
	
	public void sendMail (Context context, String body){
		
		String address = UserEmailFetcher.getEmail(context);
		// When no account address is found, a fixed fallback address is used instead.
		if (address==null)
			address = "nobody@mail.example";
		
		GMailSender sender = new GMailSender("crashreports@mail.example", "YOUR_MAIL_PASSWORD");
		try {
			sender.sendMail("Servivaris - crash", body, address, "crashreports@mail.example");
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("Crash mail not sent", e);
		}
	}

	
}
