/*
 * Stand-in for the app's backend (test code): notifications and their count (notes/api.md 4.M
 * and the wrappers of section 7). The list NotificationActivity pages through (newest first,
 * pageSize items after beginItemId), deleting one, and the unread count. Notifications are
 * posted by the areas where things happen (NoticeBook.post): friend requests answered, comments,
 * forwards and likes of one's feeds, and whatever other areas post.
 */
package com.oblerio.yixin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Notices {
	private final Store store;
	private final NoticeBook book;

	Notices(Store store) {
		this.store = store;
		this.book = NoticeBook.of(store);
	}

	void register(Router router) {
		router.path("/app/notification/getList.htm", this::list);
		router.api("notification.getNotificationItems", this::list);
		router.api("notification.deleteNotification", this::delete);
		router.api("messagecenter.getMessageCenterInfo", this::count);
	}

	/**
	 * GET /app/notification/getList.htm?pageSize=&beginItemId= (also notification.getNotificationItems
	 * with data={beginItemId, pageSize, typeId}): notificationList = [RequestItem], newest first,
	 * starting after beginItemId. The caller has now seen them all.
	 */
	private Reply list(Request req) {
		List<NoticeBook.Notice> all = book.of(req.user().uuid);
		int size = req.integer("pageSize", 20);
		size = size <= 0 ? 20 : Math.min(size, 200);
		String begin = req.str("beginItemId");
		int from = 0;
		if (begin != null && !begin.isBlank() && !begin.equals("null")) {
			from = all.size();
			for (int i = 0; i < all.size(); i++) {
				if (String.valueOf(all.get(i).id).equals(begin.trim())) {
					from = i + 1;
					break;
				}
			}
		}
		List<Map<String, Object>> items = new ArrayList<>();
		for (int i = from; i < all.size() && items.size() < size; i++) {
			items.add(all.get(i).item());
		}
		for (NoticeBook.Notice n : all) {
			n.seen = true;
		}
		return Reply.ok().put("notificationList", items).put("total", all.size());
	}

	/** data={itemId}: deletes one of the caller's notifications. */
	private Reply delete(Request req) {
		NoticeBook.Notice n = book.byId(req.required("itemId", "缺少通知编号"));
		if (n == null || !n.owner.equals(req.user().uuid)) {
			return Reply.fail(-1, "通知不存在");
		}
		book.remove(n);
		return Reply.ok();
	}

	/**
	 * data={}: what is new for the caller: notifications not yet listed and pending friend
	 * requests (notificationCount, friendRequestCount, count = both).
	 */
	private Reply count(Request req) {
		String me = req.user().uuid;
		int unseen = 0;
		for (NoticeBook.Notice n : book.of(me)) {
			unseen += n.seen ? 0 : 1;
		}
		int asks = FriendBook.of(store).pendingTo(me).size();
		return Reply.ok().put("notificationCount", unseen).put("friendRequestCount", asks).put("count", unseen + asks)
				.put("totalCount", unseen + asks);
	}
}
