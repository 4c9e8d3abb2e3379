package es.obdato.qvolslleida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.nostra13.universalimageloader.core.ImageLoader;

import es.obdato.qvolslleida.ui.main.MainActivity;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void theManifestsApplicationStartsAndTheLauncherOpens() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof QVolsApplicationClass);
		assertNotNull(ACRA.getErrorReporter());
		assertTrue(ImageLoader.getInstance().isInited());
		assertTrue(QVolsApplicationClass.getUserAgent().startsWith("QvolsLleida/1.0 (Android "));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Actividades", ((Button) main.findViewById(R.id.main_activities)).getText().toString());
	}
}
