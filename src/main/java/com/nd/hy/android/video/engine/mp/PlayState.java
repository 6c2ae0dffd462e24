/*
 * Holds the player's lifecycle code together with a buffered-data flag, the current position and
 * the duration, and answers grouped questions about the code. setState and the other setters store
 * values as given, with no check on range or on which transition is allowed. Each predicate simply
 * compares the stored code against the numbering listed in the state field's comment.
 */
package com.nd.hy.android.video.engine.mp;

/**
 * 管理并记录 Player 的播放状态
 */
public class PlayState {

    /**
     * 当前播放状态。<br>
     * 未知:{-1};空闲:{0};已始化:{1};准备中:{2};已准备:{3};已开始:{4};已暂停:{5};已停止:{6};播放完成:{7};结束:{8};出错:{9}
     */
    private int   state    = -1;
    /**
     * Set only through setReady; isActiveAndReady needs this flag as well as a started or paused
     * code.
     */
    private boolean ready    = false; // 是否已收到缓冲数据
    private int   position = 0; // 当前播放位置

    private int   duration = 0; // 视频时长

    // 便利判断点。
    public boolean isUnknown() {
        return this.state == -1;
    }

    public boolean isIdle() {
        return this.state == 0;
    }

    public boolean isActiveAndReady() {
        return (this.state == 4 || this.state == 5) && this.ready;
    }

    public boolean isStartedOrPaused() {
        return this.state == 4 || this.state == 5;
    }

    public boolean isStarted() {
        return this.state == 4;
    }

    public boolean isPlayable() {
        // True for prepared (3), paused (5) and completed (7); started (4) is excluded.
        return this.state == 3 || this.state == 7 || this.state == 5;
    }

    /**
     * isPreparedOrActive and isPreparedOrLater test the same four codes 3, 4, 5 and 7, so stopped
     * (6), ended (8) and error (9) do not count as later.
     */
    public boolean isPreparedOrActive() {
        return this.state == 4 || this.state == 5 || this.state == 3 || this.state == 7;
    }

    public boolean isPreparedOrLater() {
        return this.state == 3 || this.state == 4 || this.state == 5 || this.state == 7;
    }

    public boolean isInitializedOrStopped() {
        return this.state == 1 || this.state == 6;
    }

    /**
     * 获取当前播放状态。<br>
     * 未知:{-1};空闲:{0};已始化:{1};准备中:{2};已准备:{3};已开始:{4};已暂停:{5};已停止:{6};播放完成:{7};结束:{8};出错:{9}
     */
    public int getState() {

        return this.state;
    }

    public void setState(int state) {

        this.state = state;
    }

    public void setReady(boolean ready) {

        this.ready = ready;
    }

    public int getPosition() {

        return position;
    }

    public void setPosition(int position) {

        this.position = position;
    }

    public int getDuration() {

        return duration;
    }

    public void setDuration(int duration) {

        this.duration = duration;
    }

    @Override
    public String toString() {

        return "当前状态 --> " + this.describeState();
    }

    public String describeState() {
        String result = "";
        // Codes outside -1..9 match no case and return an empty string, so toString then prints
        // only its prefix.
        switch (this.state) {
        case -1:
            result = "未知";
            break;
        case 0:
            result = "空闲";
            break;
        case 1:
            result = "已始化";
            break;
        case 2:
            result = "准备中";
            break;
        case 3:
            result = "已准备";
            break;
        case 4:
            result = "已开始";
            break;
        case 5:
            result = "已暂停";
            break;
        case 6:
            result = "已停止";
            break;
        case 7:
            result = "已播放完成";
            break;
        case 8:
            result = "结束";
            break;
        case 9:
            result = "出错";
            break;
        }
        return result;
    }

    public boolean canOperate() {

        // Returns true for every state; the stored code is not consulted.
        return true;
    }

}
