/*
 * Forwards topic follow, unfollow and question queries to one QuestionHttpInvoker built in the
 * constructor, passing the YHandler's getAhrHandler() so replies arrive through it; topic ids and
 * lastCount pass through unchanged.
 */
package com.oblerio.yixin.core;

import com.oblerio.yixin.core.http.QuestionHttpInvoker;

public class QuestionManager {
    private QuestionHttpInvoker httpInvoker;

    public QuestionManager() {
        this.httpInvoker = new QuestionHttpInvoker();
    }

    public void followTopic(YHandler handler, int topicId) {
        httpInvoker.followTopic(handler.getAhrHandler(), topicId);
    }

    public void cancelFollowTopic(YHandler handler, int topicId) {
        httpInvoker.cancelFollowTopic(handler.getAhrHandler(), topicId);
    }

    public void getMyTopic(YHandler handler) {
        httpInvoker.getMyTopic(handler.getAhrHandler());
    }

    public void getQuestionByTopicId(YHandler handler, int topicId, int lastCount) {
        httpInvoker.getQuestionByTopicId(handler.getAhrHandler(), topicId, lastCount);
    }
}
