/*
 * Tracks a progress count, its maximum and a text description, and tells an optional listener
 * whenever a setter really changes one of them. Setters clamp their input and return early when
 * nothing changes, so repeated calls fire nothing; complete() raises progress to the maximum and
 * then signals completion.
 */
package com.caltanix.mosdk;

public class MOProgress {

    public interface Listener {
        void changed(MOProgress progress);

        void complete(MOProgress progress);
    }

    private int max;
    private int progress;
    private String desc = "";
    private Listener listener;

    MOProgress() {
    }

    public void setMax(int i) {
        if (i < 0)
            i = 0;
        if (i == max)
            return;

        max = i;
        if (listener == null)
            return;

        listener.changed(this);
    }

    public int getMax() {
        return max;
    }

    public void incrementMax(int i) {
        if (i <= 0)
            return;
        setMax(getMax() + i);
    }

    /**
     * Only the upper bound is enforced: with max 10 and progress 7, incrementProgress(5) asks for
     * 12, is clamped to 10 and fires changed once.
     */
    public void setProgress(int i) {
        if (i > max)
            i = max;
        if (i == progress)
            return;

        progress = i;
        if (listener == null)
            return;

        listener.changed(this);
    }

    public int getProgress() {
        return progress;
    }

    public void incrementProgress(int i) {
        if (i <= 0)
            return;
        setProgress(getProgress() + i);
    }

    public void setDesc(String desc) {
        if (desc == null)
            desc = "";
        if (desc.equals(this.desc))
            return;

        this.desc = desc;
        if (listener == null)
            return;

        listener.changed(this);
    }

    public String getDesc() {
        return desc;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Listener getListener() {
        return listener;
    }

    public boolean hasListener() {
        return listener != null;
    }

    /**
     * Fields are reset directly, so no listener is told, and the listener itself is dropped.
     */
    public void clear() {
        max = 0;
        progress = 0;
        desc = "";
        listener = null;
    }

    /**
     * If progress was below max the listener gets changed and then complete; if it was already at
     * max, only complete.
     */
    public void complete() {
        setProgress(getMax());
        if (listener == null)
            return;
        listener.complete(this);
    }

    /**
     * A zero maximum never counts as complete, even though progress is then also 0.
     */
    public boolean isComplete() {
        if (max > 0)
            return max == progress;
        return false;
    }
}
