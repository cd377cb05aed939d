/*
 * Checks two rules under Robolectric. The first is the WebVTT text built from a JSON list of timed
 * actions. The second is which live-photo mode a configuration reports as options are loaded into
 * it.
 */
package com.talbetro.vdphotoselfiecapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talbetro.vdphotoselfiecapture.config.VDPhotoSelfieConfiguration;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the challenge video and the live photo rest on. */
@RunWith(RobolectricTestRunner.class)
public class SelfieRulesTest {

    @Test
    public void webVttHasACuePerActionFromShownToAccomplished() {
        // Cues are numbered from 1 and their times come from the millisecond start and end: 250
        // gives 00:00:00.250, 62003 gives 00:01:02.003 and 3600000 gives 01:00:00.000. The cue
        // text is the action without its start and end.
        assertEquals("WEBVTT\n\n1\n00:00:00.250 --> 00:00:01.500\n{\"name\":\"a\",\"class\":\"move-head-and-back\",\"parameters\":{\"direction\":\"left\"}}\n"
                        + "\n2\n00:01:02.003 --> 01:00:00.000\n{\"name\":\"b\"}\n",
                VttConverter.convert("[{\"name\":\"a\",\"class\":\"move-head-and-back\",\"parameters\":{\"direction\":\"left\"},\"start\":250,\"end\":1500},"
                        + "{\"name\":\"b\",\"start\":62003,\"end\":3600000}]"));
    }

    @Test
    public void livePhotoIsTheSmileCheckWithoutATokenAndTheChallengeWithOne() throws Exception {
        VDPhotoSelfieConfiguration configuration = new VDPhotoSelfieConfiguration(RuntimeEnvironment.getApplication().getResources());
        assertFalse(configuration.isSelfieAlive() || configuration.isSelfieAlivePro());
        // Loading only "livephoto" is expected to turn on the plain live mode alone.
        configuration.load(Map.of("livephoto", "YES"));
        assertTrue(configuration.isSelfieAlive() && !configuration.isSelfieAlivePro());
        // A later load that holds only a token is expected to switch the plain mode off and the
        // pro mode on.
        configuration.load(Map.of("jws_token", "a.b.c"));
        assertTrue(!configuration.isSelfieAlive() && configuration.isSelfieAlivePro());
    }
}
