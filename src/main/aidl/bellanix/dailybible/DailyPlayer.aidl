package bellanix.dailybible;

import bellanix.dailybible.DailyPlayerListener;

interface DailyPlayer {
    void play(in String[] urls, String details);
    void pause(boolean synch);
    void stop(boolean synch);
    void seekTo(int progress);
    boolean isPlaying();
    int getDuration();
    int getProgress();
    String getPlayingDetails();
    void registerListener(DailyPlayerListener listener);
    void removeListener(DailyPlayerListener listener);
    void setMode(int mode);
    void save(String title, String description, String saveUrl);
    void destroy();
}
