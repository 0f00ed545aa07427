package com.elririx.bbysen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.io.File;
import java.lang.reflect.Field;

/** Job 27: music, effects and voice the page asks the host for. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest extends AppHarness {
    static final String COIN = "http://cdn2.studio.example/sounds/coin.mp3";

    static NativeAudio audio(PokemonActivity a) throws Exception {
        Field f = PokemonActivity.class.getDeclaredField("mAudio");
        f.setAccessible(true);
        return (NativeAudio) f.get(a);
    }

    @Test
    public void musicAndVoiceFromAssetsFollowTheActivity() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        PokemonActivity a = launch();
        PokemonActivity.JavaScriptMethods host = GamePageTest.host(a);
        NativeAudio audio = audio(a);
        host.playBgSound("click.mp3", true);
        host.playTeach("click.mp3", 0.5);
        idle();
        assertEquals(State.STARTED, shadowOf(audio.mMusic).getState());
        assertTrue(audio.mMusic.isLooping());
        assertEquals(State.STARTED, shadowOf(audio.mTech).getState());
        assertEquals(0.5f, shadowOf(audio.mTech).getLeftVolume(), 0);

        ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
        assertEquals(State.PAUSED, shadowOf(audio.mMusic).getState());
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
        assertEquals(State.STARTED, shadowOf(audio.mMusic).getState());

        host.stopBgSound();
        host.stopTeach();
        host.playTeach("missing.mp3", 1);
        idle();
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
        assertNotEquals(-1, (int) audio.mSoundPool.get("click.mp3"));
        assertEquals(-1, (int) audio.mSoundPool.get("missing.mp3"));

        File cached = new File(a.getCacheDir(), "coin.mp3");
        waitUntil(() -> audio.mSoundPool.get(COIN) != -1);
        assertTrue(cached.length() > 0);
        shadowOf(audio.mSound).notifyPathLoaded(cached.getPath(), true); // the device finished loading it
        host.playEffect(COIN, 0.8);
        idle();
        assertEquals(2, shadowOf(audio.mSound).getPathPlaybacks(cached.getPath()).size());

        NativeAudio later = audio(launch()); // a later start plays it from the cache
        later.playSound(COIN, 1);
        shadowOf(later.mSound).notifyPathLoaded(cached.getPath(), true);
        assertTrue(shadowOf(later.mSound).wasPathPlayed(cached.getPath()));
        assertEquals(1, GamePageTest.count("begin download " + COIN));
    }
}
