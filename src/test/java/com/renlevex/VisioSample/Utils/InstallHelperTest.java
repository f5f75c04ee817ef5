/*
 * Checks how InstallHelper looks below a root folder for a map's installed configuration. An empty
 * folder gives an empty string. A vg_config.vge under mall is found next, and once a vg_config.xml
 * exists under mall/data/v2 that file is returned instead, though the .vge file is still there.
 */
package com.renlevex.VisioSample.Utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InstallHelperTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void installedMapConfigIsFoundBelowTheBundleXmlFirst() throws Exception {
        InstallHelper helper = new InstallHelper(RuntimeEnvironment.getApplication(), null);
        File root = mFolder.getRoot();
        // With nothing installed the result is an empty string, not null.
        assertEquals("", helper.getLocalConfigPathForMap(root.getPath()));

        File vge = new File(mFolder.newFolder("mall"), "vg_config.vge");
        vge.createNewFile();
        assertEquals(vge.getAbsolutePath(), helper.getLocalConfigPathForMap(root.getPath()));

        File xml = new File(mFolder.newFolder("mall", "data", "v2"), "vg_config.xml");
        xml.createNewFile();
        // The .vge file still exists, so the xml wins by precedence and not because it was added
        // last.
        assertEquals(xml.getAbsolutePath(), helper.getLocalConfigPathForMap(root.getPath()));
    }
}
