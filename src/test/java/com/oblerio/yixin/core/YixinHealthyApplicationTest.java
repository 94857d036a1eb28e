/*
 * Checks the process-wide state that starting YixinHealthyApplication leaves behind: the database
 * helper, file and config paths, the crash handler as default uncaught-exception handler, package
 * and version names, and an initialised image loader.
 */
package com.oblerio.yixin.core;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblerio.CrashHandler;
import com.oblerio.yixin.AppTest;
import com.oblerio.yixin.common.utils.AppUtils;

public class YixinHealthyApplicationTest extends AppTest {

	@Test
	public void startRunsTheInitsThatNothingElseRuns() {
		YixinHealthyApplication app = YixinHealthyApplication.getAppContext();
		assertSame(RuntimeEnvironment.getApplication(), app);
		assertNotNull(BusinessLogic.databaseHelper);
		assertEquals(app.getFilesDir().getAbsolutePath() + "/", YixinHealthyConfig.localFilePath);
		assertEquals("/data/data/com.oblerio.yixinhealthy/_cache/config.xml",
				ApplicationMaster.getInstance().getConfigXMLPath());
		assertTrue(new File(ApplicationMaster.getInstance().getConfigXMLPath()).isFile());
		// AppTest restores the earlier default handler after each test, so this holds only for the
		// Application created for this test.
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		assertEquals("com.oblerio.yixinhealthy", AppUtils.APP_PKG_NAME);
		assertEquals("1.0", AppUtils.APP_VER_NAME);
		assertTrue(ImageLoader.getInstance().isInited());
	}
}
