/*
 * Event holding a page name and a finished flag, both public and mutable.
 */
package com.dranevex.yixuedai.event;

public class PageFinishEvent {
    public String pageName;

    public boolean finished;

    public PageFinishEvent(String pageName, boolean finished) {
        this.pageName = pageName;
        this.finished = finished;
    }
}
