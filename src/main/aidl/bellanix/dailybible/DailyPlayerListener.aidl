package bellanix.dailybible;

interface DailyPlayerListener {
    void onPrefetch();
    void onStart(int duration);
    void onProgress(int position, int duration);
    void onFinish();
    void onError();
}
