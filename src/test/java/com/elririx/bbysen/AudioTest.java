/*
 * Checks the NativeAudio object that PokemonActivity keeps in its private mAudio field, driven
 * through the same JavaScript host methods the game page calls. The tests set ShadowMediaPlayer's
 * timing and invalid-state handling to follow players through start, pause, completion and
 * release. They also watch the sound pool's ids and playbacks, and check that a sound fetched over
 * HTTP is downloaded once to the cache dir and reused by a later launch. The last test calls
 * HttpDownloader on its own with a stream that fails midway.
 */
package com.elririx.bbysen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Music, effects and voice the page asks the host for. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest extends AppHarness {
    static final String COIN = "http://cdn2.studio.example/sounds/coin.mp3";

    /**
     * The field is private, so it is read by reflection.
     */
    static NativeAudio audio(PokemonActivity a) throws Exception {
        Field f = PokemonActivity.class.getDeclaredField("mAudio");
        f.setAccessible(true);
        return (NativeAudio) f.get(a);
    }

    @Test
    public void musicAndVoiceFromAssetsFollowTheActivity() throws Exception {
        // Every source reports a 1000 ms duration and no preparation delay, so players start on
        // the next idle.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        PokemonActivity a = launch();
        PokemonActivity.JavaScriptMethods host = GamePageTest.host(a);
        NativeAudio audio = audio(a);
        // true asks the music to loop.
        host.playBgSound("click.mp3", true);
        host.playTeach("click.mp3", 0.5);
        idle();
        assertEquals(State.STARTED, shadowOf(audio.mMusic).getState());
        assertTrue(audio.mMusic.isLooping());
        assertEquals(State.STARTED, shadowOf(audio.mTech).getState());
        // The volume passed to playTeach is set on the player: 0.5 shows on the left channel.
        assertEquals(0.5f, shadowOf(audio.mTech).getLeftVolume(), 0);

        // Pausing the activity pauses the music player, and resuming starts it again.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
        assertEquals(State.PAUSED, shadowOf(audio.mMusic).getState());
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
        assertEquals(State.STARTED, shadowOf(audio.mMusic).getState());

        host.stopBgSound();
        host.stopTeach();
        // A missing asset leaves no voice player behind.
        host.playTeach("missing.mp3", 1);
        idle();
        // Stopping releases the players and clears the fields.
        assertNull(audio.mMusic);
        assertNull(audio.mTech);
    }

    @Test
    public void effectsFromAssetsAndHttpDownloadedOnce() throws Exception {
        PokemonActivity a = launch();
        PokemonActivity.JavaScriptMethods host = GamePageTest.host(a);
        NativeAudio audio = audio(a);
        host.playEffect("click.mp3", 1);
        host.playEffect("missing.mp3", 1);
        host.playEffect(COIN, 0.8);
        host.playEffect(COIN, 0.8); // while downloading: no second download
        idle();
        // An asset gets a real sound id at once; a missing one is stored as -1.
        assertNotEquals(-1, (int) audio.mSoundIds.get("click.mp3"));
        assertEquals(-1, (int) audio.mSoundIds.get("missing.mp3"));

        File cached = new File(a.getCacheDir(), "coin.mp3");
        // The URL's id stays -1 until the download has finished. The file goes to the cache dir
        // under the URL's last path segment.
        waitUntil(() -> audio.mSoundIds.get(COIN) != -1);
        assertTrue(cached.length() > 0);
        // The sound pool shadow treats the load as finished only when told.
        shadowOf(audio.mSound).notifyPathLoaded(cached.getPath(), true); // the device finished loading it
        host.playEffect(COIN, 0.8);
        idle();
        // Two playbacks of the cached file are recorded by now.
        assertEquals(2, shadowOf(audio.mSound).getPathPlaybacks(cached.getPath()).size());

        // A second launch in the same test gets a new NativeAudio, which finds the file already
        // cached.
        NativeAudio later = audio(launch()); // a later start plays it from the cache
        later.playSound(COIN, 1);
        shadowOf(later.mSound).notifyPathLoaded(cached.getPath(), true);
        assertTrue(shadowOf(later.mSound).wasPathPlayed(cached.getPath()));
        // The download log line appears once in the whole test, across both launches and all four
        // requests.
        assertEquals(1, GamePageTest.count("begin download " + COIN));
    }

    /** Players that fail are released; resume restarts only what pause stopped (as on a device). */
    @Test
    public void failedAndFinishedPlayersAreLeftAsTheyAre() throws Exception {
        List<MediaPlayer> made = new ArrayList<>();
        // Records every MediaPlayer in the order it is made. EMULATE makes calls in an invalid
        // state behave as on a device instead of throwing.
        ShadowMediaPlayer.setCreateListener((p, s) -> {
            made.add(p);
            s.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
        String music = "http://cdn2.studio.example/sounds/theme.mp3";
        ShadowMediaPlayer.setMediaInfoProvider(source ->
                new ShadowMediaPlayer.MediaInfo(1000, source.equals(DataSource.toDataSource(music)) ? 5000 : 0));
        PokemonActivity a = launch();
        PokemonActivity.JavaScriptMethods host = GamePageTest.host(a);
        NativeAudio audio = audio(a);
        host.playTeach("missing.mp3", 1);
        host.playBgSound("missing.mp3", true);
        host.playTeach("click.mp3", 1);
        host.playEffect("missing.mp3", 1); // a sound failing to load keeps the voice
        idle();
        // made follows creation order: the missing voice, then the missing music, then the click
        // voice. Both failed players end released.
        assertEquals(State.END, shadowOf(made.get(0)).getState());
        assertEquals(State.END, shadowOf(made.get(1)).getState());
        // The failing effect goes through the sound pool, so the voice player made before it is
        // kept.
        assertSame(made.get(2), audio.mTech);
        host.stopTeach();
        idle();
        assertEquals(State.END, shadowOf(made.get(2)).getState());

        host.playTeach("click.mp3", 1);
        host.playBgSound(music, true);
        // After 2 s the 1000 ms voice has completed, while the music, with its 5000 ms delay, is
        // still preparing.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // voice done, music preparing
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
        // Resume does not restart a player that had finished.
        assertEquals(State.PLAYBACK_COMPLETED, shadowOf(audio.mTech).getState());
        assertEquals(State.PREPARING, shadowOf(audio.mMusic).getState());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Seven seconds in all passes the preparation delay, and the music starts once prepared.
        assertEquals(State.STARTED, shadowOf(audio.mMusic).getState());
    }

    /** A sound download cut off midway is not kept as the cached sound. */
    @Test
    public void cutOffDownloadIsNotCached() {
        // FileUtils paths below resolve under the cache dir.
        FileUtils.setRoot(app.getCacheDir());
        HttpDownloader cutOff = new HttpDownloader() {
            @Override
            public InputStream getInputStreamFromUrl(String url) {
                // 100 bytes arrive, then the stream fails, as a cut connection does.
                return new SequenceInputStream(new ByteArrayInputStream(new byte[100]), new InputStream() {
                    @Override
                    public int read() throws IOException {
                        throw new IOException("connection reset");
                    }
                });
            }
        };
        // downFile reports the failed download as -1.
        assertEquals(-1, cutOff.downFile(COIN, "/coin.mp3"));
        assertFalse(FileUtils.isFileExist("/coin.mp3"));
    }
}
