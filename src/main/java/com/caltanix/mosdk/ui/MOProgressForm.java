/*
 * Shows an ad in a sized dialog window while an MOProgress task runs, and tells the Listener when
 * the user taps the ad and when it may close. Finishing needs two conditions: the progress must
 * report completion, and the ad's minimum display time must have run out. A daemon Timer posts a
 * message to a platform slot every 100 ms, and slotHandled turns each one into onTimer. isComplete
 * and seconds are the shared state that both paths check before calling the private complete().
 * The ad image comes from a digest-named cached file or is downloaded, and a frame animation shows
 * until it loads.
 */
package com.caltanix.mosdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltanix.mosdk.MOConstants;
import com.caltanix.mosdk.MOLog;
import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.MOProgress;
import com.caltanix.mosdk.MOSlotListener;
import com.caltanix.mosdk.MOTransfer;
import com.caltanix.mosdk.MOUtil;
import com.caltanix.mosdk.sc.MOAdInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MOProgressForm extends MOForm
  implements MOConstants, MOSlotListener, MOTransfer.DownloadListener, MOProgress.Listener {
  /**
   * Callbacks to the owner; both receive this form and the ad info it was built with.
   */
  public interface Listener {
    void clicked(MOProgressForm pf, MOAdInfo ad_info);
    void    complete(MOProgressForm pf, MOAdInfo ad_info);
  };
  // Member
  private boolean       isComplete;
  /**
   * Remaining display time in milliseconds, not seconds, counted down by 100 on each tick; zero or
   * less means no wait is pending.
   */
  private int           seconds;
  private Timer         timer;
  private TimerTask     timerTask;
  private Listener      listener;
  private MOProgress    progress;
  private MOAdInfo      info;
  private RelativeLayout   titleBar;
  private ProgressBar   progressBar;
  private ImageButton   adButton;
  private TextView      adTitle;
  private ImageView     ivIcon;
  private Thread        thread;
  static  private final String SLOT_TIMER = "slot.progress.timer";

  // Constructor
  public MOProgressForm(final MOActivity activity, HashMap<String, Object> arguments)
  {
    super(activity);

    final Context context = getContext();
    int layout_id = MOUtil.getLayoutIdentifier(context, "mosdk_platform_progress");
    setContentView(layout_id);

    // Each required argument that is missing is logged and the constructor returns at once, so the
    // later views, timer and download are not set up.
    Object obj = arguments.get("arg.listener");
    if (obj == null) {
      MOLog.error("invalid argument - listener");
      return;
    }
    listener = (Listener) obj;

    obj = arguments.get("arg.progress");
    if (obj == null) {
      MOLog.error("invalid argument - progress");
      return;
    }
    progress = (MOProgress) obj;
    this.isComplete = progress.isComplete();

    obj = arguments.get("arg.info");
    if (obj == null) {
      MOLog.error("invalid argument - ad info");
      return;
    }
    info = (MOAdInfo) obj;

    int id = MOUtil.getIdentifier(context, "mosdk_id_img");
    ivIcon = (ImageView) findViewById(id);

    // The icon's background must be an AnimationDrawable; it runs until setImage hides the icon.
    AnimationDrawable anim = (AnimationDrawable) ivIcon.getBackground();
    anim.start();

    id = MOUtil.getIdentifier(context, "mosdk_id_ad");
    adButton = (ImageButton) findViewById(id);

    int color = info.getBackgroundColor();
    adButton.setBackgroundColor(color);

    String desc = info.getDesc();
    adButton.setContentDescription(desc);

    // Clicked
    adButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onAdPressed();
      }
    });

    id = MOUtil.getIdentifier(context, "mosdk_tv_title");
    adTitle = (TextView) findViewById(id);

    id = MOUtil.getIdentifier(context, "mosdk_progress_bar");
    progressBar = (ProgressBar) findViewById(id);


    // Title Bar
    id = MOUtil.getIdentifier(context, "mosdk_title_bar");
    titleBar = (RelativeLayout) findViewById(id);

    // Listener
    progress.setListener(this);
    // Called once by hand after attaching, so the bar and title show the current values before the
    // first change arrives.
    changed(progress);

    // Initialize Timer
    final MOPlatform platform = MOPlatform.instance();
    platform.slotRegister(SLOT_TIMER, this);


    // The task never touches views itself; it only posts to SLOT_TIMER, and slotHandled then runs
    // onTimer.
    timerTask = new TimerTask() {
      @Override
      public void run() {
        platform.slotMessage(SLOT_TIMER, null);
      }
    };

    int time = info.getDuration();
    if (time > 0) {
      int msec = 100;
      // The wait is clamped to at least one tick: a duration of 350 gives 350, and one of 40 gives
      // 100.
      seconds = time > msec ? time : msec;

      timer = new Timer(true);
      timer.schedule(timerTask, msec, msec);
    } else {
      // With no duration there is no timer, so the form completes now if the progress has already
      // finished; otherwise it waits for complete(MOProgress).
      if (isComplete) {
        MOLog.info("PF.skip");
        complete();
      }
    }
    // Image
    String url = info.getImage();
    MOTransfer transfer = platform.getTransfer();
    // The cached image is found by the ad digest; if it is missing or is a directory, it is
    // downloaded with this form as the listener.
    File file = MOTransfer.getFile(context, 63, "", info.getDigest());
    if (file == null || !file.exists() || file.isDirectory())
      transfer.download(context, url, 127, this);
    else
      setImage(file);


    // Size
    int w = info.getWidth();
    int h = info.getHeigth();

    Window window = getWindow();
    WindowManager.LayoutParams lps = window.getAttributes();
    // The dialog window takes the ad's own width and height.
    lps.width  = w;
    lps.height = h;
    window.setAttributes(lps);

    titleBar.setVisibility(View.INVISIBLE); // hide
  }

  @Override
  public void onStart() {
    MOLog.info("PF.onStart");
    super.onStart();
  }


  @Override
  public void onStop() {
    if (thread != null && thread.isAlive())
      thread.interrupt();
    // Stops the ticks, detaches from the progress and unregisters the slot, so a stopped form gets
    // no more updates.
    clearTimer();

    progress.setListener(null);

    MOPlatform platform = MOPlatform.instance();
    platform.slotUnregister(SLOT_TIMER);
    super.onStop();

    MOLog.info("PF.onStop");
  }

  @Override
  public void slotHandled(String slot, Map<String, Object> arguments) {
    switch (slot) {
      case SLOT_TIMER:
        onTimer();
        break;

      default:
        break;
    }
  }

  // On Downloaded
  @Override
  public void downloaded(Context context, String url, File file, String digest) {
    if (file == null)
      return;

    String expected = info.getDigest();
    MOLog.info("PF.downloaded: " + expected);
    // A null digest is accepted as is; a file whose digest differs is deleted and the spinner
    // stays visible.
    if (digest == null || digest.equals(expected)) {
      setImage(file);
    } else {
      MOLog.info("PF.rm: " + digest);
      file.delete();
    }
  }

  @Override
  public void changed(MOProgress progress) {
    ProgressBar bar = progressBar;
    bar.setMax(progress.getMax());
    bar.setProgress(progress.getProgress());

    adTitle.setText(progress.getDesc());
  }

  // On complete
  @Override
  public void complete(MOProgress progress) {
    this.isComplete = true;

    titleBar.setVisibility(View.INVISIBLE);
    progressBar.setVisibility(View.INVISIBLE);

    // A positive value means the timer is still counting, so onTimer finishes later; clearTimer
    // has reset this to 0 if the wait already ended.
    if(seconds > 0){
      return;
    }
    if(info == null){
      return;
    }
    MOLog.info("PF.complete");
    complete();
  }

    // On Pressed
    public void onAdPressed()
    {
        if (info == null) {
            MOLog.info("Invalid the Ad Info!");
            return;
        }
        if (listener == null) {
            MOLog.info("Invalid the listener!");
            return;
        }
        listener.clicked(this, info);
    }

    // Set Image

    public void setImage(final File file) {
        if (file == null)
            return;

        // If decoding fails, the button and the spinner stay unchanged.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null)
            return; // invalid

        adButton.setImageBitmap(bitmap);
        ivIcon.setVisibility(View.INVISIBLE);
    }

    // On Timer
    public void onTimer()
    {
        // Example: with seconds at 350, ticks leave 250, 150, 50 and then -50, so the fourth tick,
        // at about 400 ms, ends the wait.
        seconds -= 100;
        if (seconds > 0)
            return;
        clearTimer();

        // If the wait ends before the progress does, the timer stays cleared and
        // complete(MOProgress) finishes later, since it then sees seconds at 0.
        if (!isComplete)
            return;
        MOLog.info("PF.onTimer");

        complete();
    }

    // Clear Timer
    public void clearTimer()
    {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Resetting to 0 is what lets a later complete(MOProgress) finish at once.
        seconds = 0;
    }

  /**
   * The last gate for both finishing paths: it does nothing without ad info or a listener.
   */
  private void complete()
  {
    if (info == null) {
      MOLog.info("Invalid the Ad Info!");
      return;
    }
    if (listener == null) {
      MOLog.info("Invalid the listener!");
      return;
    }
    listener.complete(this, info);

  }

}
