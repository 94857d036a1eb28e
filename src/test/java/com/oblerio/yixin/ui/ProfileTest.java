/*
 * Covers the profile screens reached from Home: editing nickname, birthday and sex, uploading a
 * cropped avatar, adding, viewing and deleting album photos, and opening a user's profile from
 * scanned QR text. Editors are opened from the profile with edit(), and save() presses their
 * header button, waits for them to finish, and passes their result back to the profile that
 * started them. home() creates the server user, with a birthday, only when the mobile is not yet
 * stored, so later calls reuse the same account. Gallery and crop answers are fed to the screen
 * directly, and the avatar test reads two private upload counters of MineFragment through
 * reflection.
 */
package com.oblerio.yixin.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.oblerio.yixin.AppTest;
import com.oblerio.yixin.Screens;
import com.oblerio.yixin.server.User;
import com.oblerio.yixin.ui.activities.HomeActivity;
import com.oblerio.yixin.ui.activities.ImageViewActivity;
import com.oblerio.yixin.ui.activities.NewUserInfoActivity;
import com.oblerio.yixin.ui.fragment.MineFragment;
import com.oblerio.yixinhealthy.R;

/** My profile, avatar, albums and the QR scan, from the profile menu on. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTest {

	private static HomeActivity home(String mobile) throws Exception {
		if (SERVER.store().userByMobile(mobile) == null) {
			// New users get the birthday "1990-01-01"; a user already in the store is left as it
			// is.
			serverUser(mobile, "pw").setBirthday("1990-01-01");
		}
		return logIn(mobile, "pw");
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Opens an editor from my profile, lets it save, and hands its result back. */
	private static Activity edit(Activity profile, int row) throws Exception {
		profile.findViewById(row).performClick();
		Intent started = startedScreen();
		// Only the started screen is launched here; saving and handing the result back are left to
		// save().
		Activity editor = Screens.launch(started);
		return editor;
	}

	private static void save(Activity profile, Activity editor) throws Exception {
		editor.findViewById(R.id.in_header).findViewById(R.id.tv_right).performClick();
		idleUntil(editor::isFinishing);
		// The result is matched to the request the profile started, taken from its next
		// started-for-result entry.
		returnResult(profile, shadowOf(profile).getNextStartedActivityForResult().intent, editor);
	}

	@Test
	public void editNicknameBirthdayAndSexAndSeeThemAfterAReload() throws Exception {
		HomeActivity home = home("13800000301");
		Activity profile = open(home.findViewById(R.id.bt_edit));

		Activity nickname = edit(profile, R.id.layout_nickname);
		((EditText) nickname.findViewById(R.id.et_content)).setText("");
		nickname.findViewById(R.id.in_header).findViewById(R.id.tv_right).performClick();
		// An empty nickname is refused with some toast, and the editor must stay open.
		idleUntil(() -> latestToast() != null);
		assertFalse(nickname.isFinishing());
		((EditText) nickname.findViewById(R.id.et_content)).setText("阿明");
		save(profile, nickname);

		Activity birthday = edit(profile, R.id.layout_birthday);
		((DatePicker) birthday.findViewById(R.id.dp_content)).updateDate(1985, 4, 20);
		save(profile, birthday);

		Activity sex = edit(profile, R.id.layout_sex);
		sex.findViewById(R.id.radio_female).performClick();
		save(profile, sex);

		idleUntil(() -> text(profile, R.id.tv_sex).equals("女"));
		// A fresh profile screen reads the values again, so each edit must have reached the
		// server.
		Activity reloaded = open(home.findViewById(R.id.bt_edit));
		idleUntil(() -> text(reloaded, R.id.tv_nickname).equals("阿明"));
		assertEquals("1985-05-20", text(reloaded, R.id.tv_birthday));
		assertEquals("女", text(reloaded, R.id.tv_sex));
	}

	@Test
	public void aUserWithoutBirthdayPicksOneAndTheProfileShowsIt() throws Exception {
		// The user is created here first, so home() finds it stored and sets no birthday, which is
		// why the field starts empty.
		serverUser("13800000306", "pw");
		Activity profile = open(home("13800000306").findViewById(R.id.bt_edit));
		// The profile is loaded once tv_sex shows "男".
		idleUntil(() -> text(profile, R.id.tv_sex).equals("男"));
		assertEquals("", text(profile, R.id.tv_birthday));

		Activity birthday = edit(profile, R.id.layout_birthday);
		((DatePicker) birthday.findViewById(R.id.dp_content)).updateDate(1992, 9, 3);
		save(profile, birthday);
		idleUntil(() -> text(profile, R.id.tv_birthday).equals("1992-10-03"));
	}

	/** Answers the gallery that the screen opened with a picture. */
	private static void pickFromGallery(Activity screen, File picture) throws Exception {
		Intent gallery = startedScreen();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
	}

	@Test
	public void changeMyAvatarAndTheUploadProgressReachesTheFileLength() throws Exception {
		HomeActivity home = home("13800000302");
		home.findViewById(R.id.iv_head).performClick();
		// choose(1) picks the gallery option, which pickFromGallery then answers.
		choose(1);
		pickFromGallery(home, picture("avatar.jpg", Color.BLUE));

		// the system's crop screen writes the cropped picture where it was asked to
		Intent crop = startedScreen();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop request names its output file through MediaStore.EXTRA_OUTPUT; its path is
		// where the cropped picture must go.
		File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// Files.copy writes a green picture there and throws if that file already exists.
		java.nio.file.Files.copy(picture("cropped.jpg", Color.GREEN).toPath(), cropped.toPath());
		// The result carries no data, since the picture is in the output file.
		shadowOf(home).receiveResult(crop, Activity.RESULT_OK, null);

		MineFragment mine = (MineFragment) home.getSupportFragmentManager().findFragmentByTag("mine");
		// The upload is over once the large progress bar is no longer visible.
		idleUntil(() -> home.findViewById(R.id.pb_large).getVisibility() != android.view.View.VISIBLE);
		assertEquals(cropped.length(), field(mine, "tranferred"));
		// Both counters must equal the cropped file's length in bytes.
		assertEquals(cropped.length(), field(mine, "uploadSize"));
		User user = SERVER.store().userByMobile("13800000302");
		assertNotNull(user.imageUrl);
	}

	private static long field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the object's own runtime class, not its superclasses.
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		// Any numeric field type is widened to long so it compares with File.length().
		return ((Number) f.get(owner)).longValue();
	}

	@Test
	public void createAnAlbumAddTwoPhotosViewOneAndDeleteOne() throws Exception {
		HomeActivity home = home("13800000303");
		Activity albums = open(home.findViewById(R.id.ll_my_album));
		Activity newAlbum = open(albums.findViewById(R.id.in_header).findViewById(R.id.tv_right));
		((EditText) newAlbum.findViewById(R.id.et_name)).setText("出游");
		newAlbum.findViewById(R.id.in_header).findViewById(R.id.tv_right).performClick();
		idleUntil(newAlbum::isFinishing);
		// The new album screen's result goes back to the album list that started it.
		returnResult(albums, shadowOf(albums).getNextStartedActivityForResult().intent, newAlbum);

		// The pull-to-refresh widget wraps the ListView that holds the rows.
		android.widget.ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) albums
				.findViewById(R.id.lv_content)).getRefreshableView();
		java.util.function.Predicate<Object> trip = item -> "出游".equals(((com.oblerio.yixin.core.model.WrapAlbumDetail) item).getAlbumName());
		// A negative position means the new album is not listed yet.
		idleUntil(() -> positionOf(list, trip) >= 0);
		shadowOf(list).performItemClick(positionOf(list, trip));
		Activity gallery = Screens.launch(startedScreen());
		GridView photos = (GridView) gallery.findViewById(R.id.gv_photo);
		// The colour's int names each file, so Color.RED gives "photo-65536.jpg" and the two
		// pictures differ.
		for (int color : new int[] { Color.RED, Color.YELLOW }) {
			int before = photos.getAdapter().getCount();
			gallery.findViewById(R.id.in_header).findViewById(R.id.tv_right).performClick();
			choose(1);
			pickFromGallery(gallery, picture("photo" + color + ".jpg", color));
			// Each gallery pick must add exactly one photo to the grid.
			idleUntil(() -> photos.getAdapter().getCount() == before + 1);
		}

		shadowOf(photos).performItemClick(0);
		Activity viewer = Screens.launch(startedScreen());
		assertTrue(viewer instanceof ImageViewActivity);

		// The long press on position 1 is called on the listener directly, with no view, and
		// choose(0) then deletes that photo.
		photos.getOnItemLongClickListener().onItemLongClick(photos, null, 1, 0);
		choose(0);
		idleUntil(() -> photos.getAdapter().getCount() == 1);
	}

	@Test
	public void scanningAQrTextNamingAUserOpensThatUsersProfile() throws Exception {
		User friend = serverUser("13800000305", "pw");
		friend.nickName = "老周";
		Activity profile = open(home("13800000304").findViewById(R.id.bt_edit));
		Activity scanner = open(profile.findViewById(R.id.right_tv));
		android.view.View root = scanner.getWindow().getDecorView();
		((EditText) root.findViewWithTag(com.mining.app.zxing.CaptureActivity.TAG_TEXT)).setText("/p/" + friend.uuid + ".htm");
		root.findViewWithTag(com.mining.app.zxing.CaptureActivity.TAG_OK).performClick();
		// The scan result goes back to the profile, which then starts the named user's screen.
		returnResult(profile, shadowOf(profile).getNextStartedActivityForResult().intent, scanner);

		Activity user = Screens.launch(startedScreen());
		assertTrue(user instanceof NewUserInfoActivity);
		// The new screen must show the friend's nickname set before login.
		idleUntil(() -> text(user, R.id.tv_name).equals("老周"));
	}
}
