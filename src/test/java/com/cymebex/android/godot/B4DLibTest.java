package com.cymebex.android.godot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;

import com.cymebex.android.godot.utils.RSATest;

import org.godotengine.godot.Godot;
import org.godotengine.godot.GodotHost;
import org.godotengine.godot.plugin.GodotPluginRegistry;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Runs B4DLib inside Godot's real Android host, which loads it from the manifest's plug-in entry
@RunWith(RobolectricTestRunner.class)
public class B4DLibTest {
    private B4DLib plugin;

    @Before
    public void startHost() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Godot godot = new Godot(activity);
        godot.onCreate(new GodotHost() {
            public Activity getActivity() {
                return activity;
            }

            public Godot getGodot() {
                return godot;
            }
        });
        plugin = (B4DLib) GodotPluginRegistry.getPluginRegistry().getPlugin("B4DLib");
    }

    @Test
    public void hostLoadsThePlugin() {
        assertEquals("B4DLib", plugin.getPluginName());
    }

    @Test
    public void purchaseNotSignedByThePublisherIsRefused() throws Exception {
        String data = "{\"orderId\":\"1\"}";
        String signature = RSATest.sign(RSATest.newPair()[0], "com.cymebex.android.godot$" + data);
        Exception e = assertThrows(Exception.class, () -> plugin.verifyPurchase(signature, data));
        assertEquals("Verify Your Purchase", e.getMessage());
    }
}
