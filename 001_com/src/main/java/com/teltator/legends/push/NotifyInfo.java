/*
 * Serializable holder for a pushed message; PushFCMMessageReceived reads its title and desc to
 * build the notification it shows. All fields are public and mutable: title starts as a fixed
 * default, content starts empty, and the remaining strings start as null.
 */
package com.teltator.legends.push;

import com.lody.virtual.helper.Keep;

import java.io.Serializable;

/**
 * 云推送消息内容
 */
@Keep
public class NotifyInfo implements Serializable{

    /**
     * A fixed serial version keeps stored instances readable as long as the class stays
     * compatible.
     */
    private static final long serialVersionUID = -4841596281548157467L;
    /**
     * 消息标题
     */
    public String title = "New Gfx";
    /**
     * 消息内容
     */
    public String content = "";
    /**
     * 消息详情
     */
    public String desc;

    /**
     * 动作链接
     */
    public String link;

    /**
     * 消息标识
     */
    public String pushId;
    /**
     * 展示的大图标
     */
    public String icon;
    /**
     * 消息类型
     */
    public int type;

    /**
     * 第三方推送
      */
    public boolean pushFromThird;

    /**
     * 统计信息
     */
    public Report report;

    public String url;


    /**
     * Report is an inner, non-static class, so creating one by hand needs an enclosing NotifyInfo
     * instance.
     */
    @Keep
    public class Report{

        /**
         * 推送来源
         */
        public int pushType;

        /**
         * 业务统计信息
          */
        public String bizReport;

        @Override
        public String toString() {
            return "Report{" +
                    "pushType=" + pushType +
                    ", bizReport='" + bizReport + '\'' +
                    '}';
        }
    }
    /**
     * desc is not included in this text.
     */
    @Override
    public String toString() {
        return "NotifyInfo{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", link='" + link + '\'' +
                ", pushId='" + pushId + '\'' +
                ", icon='" + icon + '\'' +
                ", type=" + type +
                ", pushFromThird=" + pushFromThird +
                ", report=" + report +
                ", url=" + url +
                '}';
    }
}
