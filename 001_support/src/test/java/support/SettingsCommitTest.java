package support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;

import javax.swing.JRadioButton;

import org.junit.Test;

import shared.SystemUtil;

/**
 * Local Settings' sounds tab before any login: the switched-off sound is committed to the
 * settings values (the chat dialogs, not loaded yet, read them when they load).
 */
public class SettingsCommitTest {

	@Test
	public void soundSwitchedOffBeforeLoginIsCommitted() {
		SystemUtil.saveBundleInto(SystemUtil.readBundle("resources.system"), new SystemDataBean());
		SystemUtil.saveBundleInto(SystemUtil.readBundle("resources.messages"), new SystemDataBean());
		Settings2Panel sounds = new Settings2Panel();
		List<JRadioButton> on = new java.util.ArrayList<JRadioButton>();
		for (java.awt.Component c : all(sounds)) {
			if (c instanceof JRadioButton) on.add((JRadioButton) c);
		}
		on.get(1).doClick(); // message received: off
		sounds.commitUpdate();
		assertEquals("false", SystemDataBean.getAttribute("Audio.MsgRcd.Enabled"));
		assertEquals("true", SystemDataBean.getAttribute("Audio.MsgSent.Enabled"));
		assertEquals("false", sounds.getProperties().getProperty("Audio.MsgRcd.Enabled"));
	}

	@Test
	public void noSoundListKeepsTheStoredClips() {
		SystemUtil.saveBundleInto(SystemUtil.readBundle("resources.system"), new SystemDataBean());
		SystemUtil.saveBundleInto(SystemUtil.readBundle("resources.messages"), new SystemDataBean());
		SystemDataBean.setAttribute("webstart.use", "true"); // Web Start, with no Audio.Files listing
		try {
			Settings2Panel sounds = new Settings2Panel();
			assertFalse(sounds.isChanged());
			sounds.commitUpdate();
			assertEquals("/resources/audio/greeting.wav", SystemDataBean.getAttribute("Audio.Clip0"));
			assertEquals("/resources/audio/msgrcd.au", sounds.getProperties().getProperty("Audio.Clip1"));
		} finally {
			SystemDataBean.setAttribute("webstart.use", "false");
		}
	}

	private static List<java.awt.Component> all(java.awt.Container c) {
		List<java.awt.Component> found = new java.util.ArrayList<java.awt.Component>();
		for (java.awt.Component child : c.getComponents()) {
			found.add(child);
			if (child instanceof java.awt.Container) found.addAll(all((java.awt.Container) child));
		}
		return found;
	}
}
