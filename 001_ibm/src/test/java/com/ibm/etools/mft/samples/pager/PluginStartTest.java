/*
 * Checks the plug-in as loaded from its copied folder. It is the registered default plug-in and
 * resolves resource strings, falling back to the key itself. It reads the fixture's port and
 * reports the folder, with a trailing slash, as its install location. It loads images from that
 * folder. Without plugin.properties, every key stands for its own text.
 */
package com.ibm.etools.mft.samples.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Image;
import org.junit.Rule;
import org.junit.Test;

import stubs.host.Launcher;

public class PluginStartTest {

	@Rule
	public PluginFixture fixture = new PluginFixture();

	@Test
	public void startsFromItsPluginFolder() {
		assertSame(fixture.plugin, PagerPlugin.getDefault());
		assertSame(fixture.plugin, Platform.getPlugin(PagerPlugin.pluginid));
		assertEquals("Pager", PagerPlugin.getResourceString("pager.title"));
		assertEquals("no.such.key", PagerPlugin.getResourceString("no.such.key"));
		assertEquals(String.valueOf(fixture.port), PagerPlugin.getProperties().getProperty("pager.port"));
		assertEquals(fixture.folder.getAbsolutePath() + "/", PagerPlugin.getInstallLoc());
		// select-button.gif is read from the copied images folder; its 32-pixel width shows the
		// real file was found.
		Image image = fixture.plugin.getImageDescriptor("select-button.gif").createImage();
		assertEquals(32, image.getBounds().width);
		assertNotNull(PagerPlugin.getWorkspace());
	}

	@Test
	public void withoutPluginPropertiesEachKeyStandsForItsText() throws Exception {
		new File(fixture.folder, "plugin.properties").delete();
		// Loading again after the delete makes the plug-in read a folder that no longer has the
		// file.
		Launcher.load(fixture.folder);
		assertEquals("pager.title", PagerPlugin.getResourceString("pager.title"));
	}
}
