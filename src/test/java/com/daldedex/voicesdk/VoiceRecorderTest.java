/*
 * Robolectric test of VoiceRecorder's static lifecycle. prepare creates the storage directory,
 * starts an AMR-NB recording into it and calls the stage listener, while release and cancel end
 * the recording. The private static mRecorder field is read and replaced by reflection, so the
 * recorder's state can be checked through ShadowMediaRecorder.
 */
package com.daldedex.voicesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaRecorder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.lang.reflect.Field;

/** Job 19: recording a clip; Robolectric's ShadowMediaRecorder stands in for the microphone. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecorderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void recordsToTheStorageDirAndCancels() throws Exception {
        // A one-element array lets the anonymous listener count calls.
        final int[] prepared = { 0 };
        VoiceRecorder.setOnAudioStageListener(new VoiceRecorder.AudioStageListener() {
            @Override
            public void wellPrepared() {
                prepared[0]++;
            }
        });
        File dir = new File(tmp.getRoot(), "voice");
        VoiceRecorder.setStorageDir(dir.getPath());
        // Before any recording, the level for a maximum of 7 is 1.
        assertEquals(1, VoiceRecorder.getVoiceLevel(7));

        VoiceRecorder.prepare("clip.amr");
        File clip = new File(dir, "clip.amr");
        // prepare must create the storage directory that did not exist before.
        assertTrue(dir.isDirectory());
        assertEquals(1, prepared[0]);
        assertEquals(clip.getAbsolutePath(), VoiceRecorder.getCurrentFilePath());
        Field field = VoiceRecorder.class.getDeclaredField("mRecorder");
        field.setAccessible(true);
        // The field is static, so get takes null.
        MediaRecorder recorder = (MediaRecorder) field.get(null);
        ShadowMediaRecorder shadow = Shadows.shadowOf(recorder);
        // After prepare, the recorder is already recording into the clip path with AMR-NB format
        // and encoder.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals(clip.getAbsolutePath(), shadow.getOutputPath());
        assertEquals(MediaRecorder.OutputFormat.AMR_NB, shadow.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AMR_NB, shadow.getAudioEncoder());

        VoiceRecorder.release();
        // release must move the recorder to the released state.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());

        VoiceRecorder.prepare("clip.amr");
        // The shadow writes no audio, so the file is created by hand so that cancel's delete can
        // be checked. A true result also shows the earlier release left no file behind.
        assertTrue(clip.createNewFile());
        VoiceRecorder.cancel();
        assertFalse(clip.exists());
        assertNull(VoiceRecorder.getCurrentFilePath());
        // cancel clears the path and brings the level back to 1.
        assertEquals(1, VoiceRecorder.getVoiceLevel(7));

        // A recorder that recorded nothing, as after a failed prepare, throws at stop.
        VoiceRecorder.prepare("clip.amr");
        assertTrue(clip.createNewFile());
        // This recorder throws at stop, to check that cancel still deletes the clip and releases
        // the recorder.
        MediaRecorder unstarted = new MediaRecorder() {
            @Override
            public void stop() {
                throw new IllegalStateException();
            }
        };
        // Replaces the recorder that prepare just made.
        field.set(null, unstarted);
        VoiceRecorder.cancel();
        assertFalse(clip.exists());
        // Release is still reached after stop throws.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, Shadows.shadowOf(unstarted).getState());
    }
}
