/*
 * Exercises the medical-service flows through the app's screens and BusinessLogic calls: finding a
 * doctor and submitting a consultation with a picture, opening a service's chat and detail and
 * sharing a record folder, the order wizard up to payment, an order the doctor does not offer, a
 * case's follow-up question, and buying and starting a follow-up service. Setup that needs no
 * screen goes through reply(), which runs a BusinessLogic call with a handler on the main looper
 * and returns the parsed JSON once resultCode is 0. home() returns only after the push tag is set,
 * services() and myServices() select the services tab and wait for its view and list, and
 * serviceDetail() builds ServiceDetailActivity's extras from the server's doctor and clinic
 * replies. Screens started for a result are answered with returnResult or receiveResult, and
 * payment outcomes depend on whether the test called SERVER.markPaid first.
 */
package com.oblerio.yixin.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushConstants;
import com.google.gson.Gson;
import com.oblerio.yixin.AppTest;
import com.oblerio.yixin.Screens;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.ServiceManager;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.ChatRoomMessage;
import com.oblerio.yixin.core.model.ClinicCaseQuestion;
import com.oblerio.yixin.core.model.DoctorClinicInfo;
import com.oblerio.yixin.core.model.MedicalRecordDir;
import com.oblerio.yixin.core.model.MyServiceInfo;
import com.oblerio.yixin.server.User;
import com.oblerio.yixin.ui.activities.ChatRoomActivity;
import com.oblerio.yixin.ui.activities.ConsultActivity;
import com.oblerio.yixin.ui.activities.HomeActivity;
import com.oblerio.yixin.ui.activities.OrderInfoFilesActivity;
import com.oblerio.yixin.ui.activities.OrderInfoQuestionsActivity;
import com.oblerio.yixin.ui.activities.ServiceDetailActivity;
import com.oblerio.yixin.ui.activities.TraceBeginActivity;
import com.oblerio.yixinhealthy.R;

/**
 * Medical services: a consultation request from a doctor's room, the service chat with its detail,
 * the order wizard up to its payment, a case's follow-up question and a follow-up service.
 * Payment is a billing stand-in that answers unpaid unless the test marks the order paid.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MedicalServicesTest extends AppTest {

	/** Logs a new user in and waits until Home has set the push tag, after which a chosen tab stays. */
	private static HomeActivity home(User user) throws Exception {
		HomeActivity home = logIn(user.mobile, user.password);
		Application app = RuntimeEnvironment.getApplication();
		// Every broadcast the app sent is scanned, not only the latest, for a success-tags extra
		// containing "yuge" plus the uuid; broadcasts without that extra are skipped.
		idleUntil(() -> shadowOf(app).getBroadcastIntents().stream()
				.map(sent -> sent.getStringArrayListExtra(PushConstants.EXTRA_SUCCESS_TAGS))
				.anyMatch(tags -> tags != null && tags.contains("yuge" + user.uuid)));
		return home;
	}

	/** The services tab of Home, once it is shown. */
	private static View services(HomeActivity home) throws Exception {
		FragmentTabHost tabs = (FragmentTabHost) home.findViewById(android.R.id.tabhost);
		// Selecting the tab alone is not enough: the wait also needs the tab's fragment to exist
		// and to have a view.
		tabs.setCurrentTab(HomeActivity.TabNum.SERVICE);
		FragmentManager fragments = home.getSupportFragmentManager();
		String tag = HomeActivity.fragmentTags[HomeActivity.TabNum.SERVICE];
		idleUntil(() -> tabs.getCurrentTab() == HomeActivity.TabNum.SERVICE && fragments.findFragmentByTag(tag) != null
				&& fragments.findFragmentByTag(tag).getView() != null);
		return fragments.findFragmentByTag(tag).getView();
	}

	/** My services that the services tab lists, once there are this many. */
	private static ListView myServices(HomeActivity home, int count) throws Exception {
		services(home);
		ListView list = list(home, R.id.lv_services);
		// The size must match exactly, so the caller must know how many services the server holds.
		idleUntil(() -> items(list).size() == count);
		return list;
	}

	/**
	 * Unlike Consumer, run may throw checked exceptions, so BusinessLogic calls fit in a lambda.
	 */
	private interface Call {
		void run(YHandler handler) throws Exception;
	}

	/** The reply that a BusinessLogic call hands its handler, as the screens that make it read it. */
	private static JSONObject reply(Call call) throws Exception {
		// The one-element array lets the anonymous handler store the body, because captured locals
		// must be effectively final.
		String[] body = new String[1];
		call.run(new YHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				// The message's obj is read as the reply body string, the form that handlers of
				// these calls receive.
				body[0] = (String) msg.obj;
			}
		}, 0));
		// The callback runs on the main looper, so the body is set only after the looper has
		// handled the message.
		idleUntil(() -> body[0] != null);
		JSONObject reply = new JSONObject(body[0]);
		// The server's resultMessage becomes the assertion message, so any resultCode other than 0
		// fails with the server's own text.
		assertEquals(reply.optString("resultMessage"), 0, reply.getInt("resultCode"));
		return reply;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Taps the item of a list or grid at this position (headers counted). */
	private static void tap(AdapterView<?> list, int position) {
		// A fresh row view is built from the adapter so the click has a view; position and id both
		// come from the adapter, headers included.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	/** Answers the gallery that the screen opened with a picture. */
	private static void pickFromGallery(Activity screen, String name, int color) throws Exception {
		Intent gallery = startedScreen();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The gallery result carries a file Uri of a generated picture with the given name and
		// colour.
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(name, color))));
	}

	@Test
	public void requestAConsultationFromADoctorsRoomWithAPictureAndSeeItInMyServices() throws Exception {
		HomeActivity home = home(serverUser("13800001401", "pw"));
		// The find-doctor entry sits on the services tab's view.
		Activity find = open(services(home).findViewById(R.id.tv_find_doctor));
		type(find, R.id.et_search_text, "李秀兰");
		// Pressing Enter in the search field starts the results screen that startedScreen()
		// returns.
		find.findViewById(R.id.et_search_text).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		ListView doctors = list(Screens.launch(startedScreen()), R.id.lv_doctors);
		idleUntil(() -> items(doctors).size() == 1);
		// A predicate that accepts every item gives the first item's position, which is the only
		// doctor once the list holds one.
		tap(doctors, positionOf(doctors, item -> true));
		Activity room = Screens.launch(startedScreen());
		((ViewGroup) ((ViewGroup) room.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(1).performClick();
		AdapterView<?> offered = (AdapterView<?>) room.findViewById(R.id.gv_order);
		idleUntil(() -> offered.getAdapter().getCount() == 1);
		// The grid has exactly one offer by now, so position 0 is that offer.
		tap(offered, 0);

		Activity consult = Screens.launch(startedScreen());
		type(consult, R.id.et_mainsymptom, "三天前开始头痛，夜里加重");
		consult.findViewById(R.id.iv_addpic).performClick();
		// choose(1) picks the second option of the picture-source choice; the gallery answer
		// follows.
		choose(1);
		pickFromGallery(consult, "head.jpg", Color.GRAY);
		// The picture is uploaded before commit, and the toast "图片上传成功" signals that it is done.
		idleUntil(() -> "图片上传成功".equals(latestToast()));
		consult.findViewById(R.id.rl_commit).performClick();

		HomeActivity back = Screens.launch(startedScreen());
		// Committing returns to HomeActivity with an "index" extra of 4.
		assertEquals(4, back.getIntent().getIntExtra("index", -1));
		ListView mine = myServices(back, 1);
		MyServiceInfo.ServiceInfoModel service = (MyServiceInfo.ServiceInfoModel) items(mine).get(0);
		assertEquals("李秀兰", service.getDoctorName());
		assertEquals("三天前开始头痛，夜里加重", service.getMetaMap().getContent());
		// The service's chat channel must start with "/c/ct/".
		assertTrue(service.getMetaMap().getChatChannel().startsWith("/c/ct/"));
		// The server's consult detail must list exactly the one picture uploaded from the gallery.
		JSONArray pictures = reply(h -> BusinessLogic.getConsultDetail(h, service.getProductInstId())).getJSONArray("imageList");
		assertEquals(1, pictures.length());
	}

	@Test
	public void openTheServiceChatAndItsDetailAndShareARecordFolder() throws Exception {
		HomeActivity home = home(serverUser("13800001402", "pw"));
		reply(h -> BusinessLogic.createHealthFileFolder(h, "化验单"));
		// Setup goes through reply(): one record folder and a consultation without pictures for
		// clinic 303, whose hospital and doctor the intro and detail show.
		reply(h -> BusinessLogic.commitConsult(h, "咳嗽一周，有痰", new ArrayList<String>(), 103, 303));
		ListView mine = myServices(home, 1);
		shadowOf(mine).performItemClick(positionOf(mine, item -> true));

		ChatRoomActivity chat = Screens.launch(startedScreen());
		// The service chat must be opened with a ChatType extra of 7.
		assertEquals(7, chat.getIntent().getIntExtra("ChatType", 0));
		TextView intro = (TextView) row(list(chat, R.id.lv_track_chat), 1).findViewById(R.id.tips_create); // its header
		assertEquals("您可以在这里与上海瑞金医院张明即时沟通", intro.getText().toString());
		// The chat header's right text opens the service detail.
		Activity detail = open(chat.findViewById(R.id.right_tv));
		// The detail loads asynchronously, so its title is awaited before the other fields are
		// read.
		idleUntil(() -> "张明医生".equals(text(detail, R.id.title_mid)));
		assertEquals("咳嗽一周，有痰", text(detail, R.id.tv_imainsymptom_content));
		assertEquals("上海瑞金医院", text(detail, R.id.tv_deapart));

		Activity records = open(detail.findViewById(R.id.rl_medicalrecords));
		ListView folders = list(records, R.id.lv_folders);
		idleUntil(() -> items(folders).size() == 1);
		int position = positionOf(folders, item -> true);
		((CompoundButton) row(folders, position).findViewById(R.id.tb_switch)).setChecked(true);
		idleUntil(() -> "更新成功".equals(latestToast()));

		// Relaunching the same intent builds a new screen from the server, so the shared state
		// must have been stored, not only shown.
		ListView again = list(Screens.launch(records.getIntent()), R.id.lv_folders);
		idleUntil(() -> items(again).size() == 1);
		MedicalRecordDir shared = (MedicalRecordDir) items(again).get(0);
		assertEquals("化验单", shared.getDirName());
		assertTrue(shared.isOpen());
	}

	/** The service detail of a clinic's product, started as the extras its code reads, from the server's replies. */
	private static ServiceDetailActivity serviceDetail(int doctorId, int serviceId) throws Exception {
		// The doctor's record supplies the clinicId that the product lookup and the extras need.
		JSONObject doctor = reply(h -> new ServiceManager().getDoctorById(h, doctorId)).getJSONObject("doctor");
		String clinicId = doctor.getString("clinicId");
		JSONArray products = reply(h -> BusinessLogic.getServiceForClinic(h, clinicId)).getJSONObject("result")
				.getJSONArray("productWrapList");
		for (int i = 0; i < products.length(); i++) {
			// The product is picked by its clinicService's serviceId, not by its position in the
			// list.
			if (products.getJSONObject(i).getJSONObject("clinicService").getInt("serviceId") == serviceId) {
				// The extras carry the product as a JSON string, the doctor parsed by Gson into
				// DoctorClinicInfo, and the clinic id.
				Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceDetailActivity.class)
						.putExtra("JSONObjectString", products.getJSONObject(i).toString())
						.putExtra("DoctorClinicInfo", new Gson().fromJson(doctor.toString(), DoctorClinicInfo.class))
						.putExtra("clinicId", clinicId);
				return Screens.launch(intent);
			}
		}
		// Reached only when no product of the clinic has this service id.
		throw new AssertionError("no service " + serviceId);
	}

	@Test
	public void goThroughTheOrderWizardToPaymentAndSeeTheAnswerUnpaid() throws Exception {
		home(serverUser("13800001403", "pw"));
		// The uploaded record gives the archive exactly one folder with one file for the wizard's
		// file step.
		reply(h -> BusinessLogic.uploadFile(h, picture("blood.jpg", Color.RED), "血常规", "4", "上周复查", "化验单"));
		// Doctor 201's service 2 is the one whose primary text names 王建国.
		ServiceDetailActivity service = serviceDetail(201, 2);
		assertEquals("王建国提供了大病咨询", text(service, R.id.tv_primary));

		Activity questions = open(service.findViewById(R.id.rl_buy));
		type(questions, R.id.et_main, "反复胸闷三个月");
		// The header's right text moves the wizard from one step to the next.
		Activity two = open(questions.findViewById(R.id.in_header).findViewById(R.id.tv_right));
		ViewGroup asked = (ViewGroup) two.findViewById(R.id.container);
		((EditText) asked.getChildAt(0).findViewById(R.id.et_content)).setText("需要做冠脉造影吗？");
		// Adding a question puts a second entry in the container, found at child index 1.
		two.findViewById(R.id.rl_add_question).performClick();
		((EditText) asked.getChildAt(1).findViewById(R.id.et_content)).setText("平时要注意什么？");
		two.findViewById(R.id.in_header).findViewById(R.id.tv_right).performClick();

		// This step is kept as an ActivityController so that it can later be handed a new intent.
		ActivityController<OrderInfoFilesActivity> files = Robolectric.buildActivity(OrderInfoFilesActivity.class,
				startedScreen()).setup();
		files.get().findViewById(R.id.rl_add_file).performClick();
		// choose(2) picks the third option, which opens the record archive.
		choose(2);
		Activity archive = Screens.launch(startedScreen());
		ListView folders = list(archive, R.id.lv_folders);
		idleUntil(() -> items(folders).size() == 1);
		shadowOf(folders).performItemClick(positionOf(folders, item -> true));
		Activity select = Screens.launch(startedScreen());
		ListView records = list(select, R.id.listview_file);
		idleUntil(() -> items(records).size() == 1);
		((CompoundButton) row(records, positionOf(records, item -> true)).findViewById(R.id.cb_select)).setChecked(true);
		// Confirming the selection starts an intent back to the files step.
		select.findViewById(R.id.tv_right).performClick();
		// OrderInfoFilesActivity is single-top: the confirmed choice comes back to it as a new intent
		files.newIntent(startedScreen());
		// The chosen file must appear as the single entry of the preview grid.
		idleUntil(() -> ((AdapterView<?>) files.get().findViewById(R.id.gv_preview)).getAdapter().getCount() == 1);
		files.get().findViewById(R.id.in_header).findViewById(R.id.tv_right).performClick();

		Activity payment = Screens.launch(startedScreen());
		// The payment screen shows the price "（100渔币）" once its order is loaded.
		idleUntil(() -> text(payment, R.id.tv_price).equals("（100渔币）"));
		assertTrue(text(payment, R.id.tv_content).startsWith("您的大病咨询服务订单"));
		payment.findViewById(R.id.rl_do_payment).performClick();
		confirm();
		// The order was never marked paid, so paying ends with the "支付失败" dialog whose message is
		// "订单未支付".
		idleUntil(() -> "支付失败".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertEquals("订单未支付", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void orderAServiceThatTheDoctorDoesNotOfferAndStayOnTheQuestions() throws Exception {
		home(serverUser("13800001406", "pw"));
		// the service detail opens the wizard with its clinic and service; 张明's clinic (303) offers no service 2
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderInfoQuestionsActivity.class)
				.putExtra("clinicId", "303").putExtra("sid", 2);
		// The wizard is launched directly with clinic "303" and service 2, as the service detail
		// would start it.
		Activity questions = Screens.launch(intent);
		type(questions, R.id.et_main, "反复胸闷三个月");
		Activity two = open(questions.findViewById(R.id.in_header).findViewById(R.id.tv_right));
		((EditText) ((ViewGroup) two.findViewById(R.id.container)).getChildAt(0).findViewById(R.id.et_content))
				.setText("需要做冠脉造影吗？");
		two.findViewById(R.id.in_header).findViewById(R.id.tv_right).performClick();
		idleUntil(() -> "该医生没有提供这项服务".equals(latestToast()));
		assertFalse(two.isFinishing());
		// After the refusal the second step stays open and no screen starts within the 500 passed
		// to nextStarted.
		assertNull(Screens.nextStarted(500));
	}

	@Test
	public void addAFollowUpQuestionToACase() throws Exception {
		home(serverUser("13800001404", "pw"));
		// The case carries one question, a map whose "content" key holds its text.
		List<Map<String, String>> asked = Arrays.asList(Map.of("content", "血压一直偏高需要换药吗？"));
		String caseId = reply(h -> BusinessLogic.saveClinicCase(h, asked, "2", null, "1", "高血压五年", false, null))
				.getJSONObject("clinicCase").getString("caseId");
		reply(h -> BusinessLogic.bindDoctor(h, caseId, "301"));
		// markPaid takes the case id as a number, so it is parsed from the reply's string.
		SERVER.markPaid(Integer.parseInt(caseId));

		// ConsultActivity has no caller in the app; status 3 is a case the doctor has answered
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsultActivity.class)
				.putExtra("caseId", caseId).putExtra("status", 3);
		Activity consult = Screens.launch(intent);
		ListView list = (ListView) consult.findViewById(R.id.lv_consult_detail);
		// The case starts with its one saved question.
		idleUntil(() -> items(list).size() == 1);
		// The last adapter row, count minus one, is the one holding the add button.
		Activity more = open(row(list, list.getAdapter().getCount() - 1).findViewById(R.id.bt_add)); // the footer
		type(more, R.id.et_content, "换药后头晕怎么办？");
		more.findViewById(R.id.in_header).findViewById(R.id.tv_right).performClick();
		idleUntil(more::isFinishing);
		// The finished question screen's result goes back to the consult screen for the request
		// that started it.
		returnResult(consult, shadowOf(consult).getNextStartedActivityForResult().intent, more);
		idleUntil(() -> items(list).size() == 2);
		// The new question is appended after the first, at index 1.
		assertEquals("换药后头晕怎么办？", ((ClinicCaseQuestion) items(list).get(1)).getContent());
	}

	@Test
	public void startAFollowUpServiceWithAChosenFolderAndSendAMessageInIt() throws Exception {
		User me = serverUser("13800001405", "pw");
		HomeActivity home = home(me);
		// This folder is the only one the folder chooser will list later.
		reply(h -> BusinessLogic.createHealthFileFolder(h, "心电图"));
		ServiceDetailActivity service = serviceDetail(201, 102);
		service.findViewById(R.id.rl_buy).performClick();
		confirm();
		// The first purchase of doctor 201's service 102 is refused as "订单未支付".
		idleUntil(() -> "订单未支付".equals(latestToast()));
		SERVER.markPaid(me.uuid, 301, 3015); // the billing has the payment now
		service.findViewById(R.id.rl_buy).performClick();
		confirm();
		// Once paid, buying again leads back to HomeActivity.
		assertEquals(HomeActivity.class.getName(), startedScreen().getComponent().getClassName());

		JSONObject bought = reply(h -> BusinessLogic.queryUserServiceList(h, me.uuid)).getJSONArray("myServiceList")
				.getJSONObject(0);
		// The first entry of my services must be the service of type 102 just bought.
		assertEquals(102, bought.getInt("serviceType"));
		// TraceBeginActivity has no caller in the app; its extras come from my services
		Intent intent = new Intent(home, TraceBeginActivity.class)
				.putExtra("channel", bought.getJSONObject("metaMap").getString("chatChannel"))
				.putExtra("clinicId", bought.getString("clinicId"))
				.putExtra("productInstId", bought.getString("productInstId")).putExtra("serviceType", 102);
		Activity begin = Screens.launch(intent);
		Activity choose = open(begin.findViewById(R.id.btn_choose));
		ListView folders = (ListView) choose.findViewById(R.id.lv_folders);
		// The chooser lists exactly the one folder made above.
		idleUntil(() -> folders.getAdapter().getCount() == 1);
		((CompoundButton) row(folders, 0).findViewById(R.id.cb_choose)).setChecked(true);
		choose.findViewById(R.id.tv_right).performClick();
		// The chooser's result goes back to the begin screen, which then names the chosen folder.
		returnResult(begin, shadowOf(begin).getNextStartedActivityForResult().intent, choose);
		assertEquals("心电图", text(begin, R.id.tv_choose_file));

		ChatRoomActivity room = open(begin.findViewById(R.id.bt_begin));
		// The follow-up chat opens with a ChatType extra of 2.
		assertEquals(2, room.getIntent().getIntExtra("ChatType", 0));
		type(room, R.id.et_sendmessage, "今天心率有点快");
		room.findViewById(R.id.btn_send).performClick();
		ListView messages = list(room, R.id.lv_track_chat);
		idleUntil(() -> items(messages).size() == 1);
		// The sent text must be the first message of the room's list, read through getMesssage as
		// that method is named.
		assertEquals("今天心率有点快", ((ChatRoomMessage) items(messages).get(0)).getMesssage());
	}
}
