/*
 * Drives the health-file archive under Robolectric, from a user's log-in through folders, the
 * upload form and its editors, the file detail, and the image, PDF and text viewers. Screens
 * started by taps are launched from their intents. Each screen's result is handed back to its
 * caller in order: editor to form, form to folder, detail to folder. pdf builds a one-page PDF by
 * hand, with its cross-reference offsets counted while it writes. Each test uses its own mobile
 * number, and two tests point the system property yixin.server at an unreachable port to reach the
 * offline paths.
 */
package com.oblerio.yixin.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.oblerio.yixin.AppTest;
import com.oblerio.yixin.Screens;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.message.MsgMan;
import com.oblerio.yixin.core.model.FileInfo;
import com.oblerio.yixin.ui.activities.FileDetailActivity;
import com.oblerio.yixin.ui.activities.FileTextActivity;
import com.oblerio.yixinhealthy.R;

/** The health-file archive, from the profile menu on: folders, upload, detail and the viewers. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HealthFilesTest extends AppTest {

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The archive's folder screen, as the profile menu opens it (logged in first). */
	private static Activity archive(String mobile) throws Exception {
		// Each test passes a different mobile number, so every archive starts empty.
		serverUser(mobile, "pw");
		return open(logIn(mobile, "pw").findViewById(R.id.ll_my_healthy_file));
	}

	/** Types a name into the new-folder dialog and confirms it. */
	private static void newFolder(Activity archive, String name) {
		// The header's right button on the archive opens the new-folder dialog.
		archive.findViewById(R.id.tv_right).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edittext)).setText(name);
		confirm();
		// Runs the main looper's pending tasks, so the folder request and any toast are handled
		// before the caller checks them.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Creates a folder and opens it. */
	private static Activity folder(Activity archive, String name) throws Exception {
		newFolder(archive, name);
		ListView folders = list(archive, R.id.lv_folders);
		// The folder list holds HealthFileDir items, matched by their directory name.
		java.util.function.Predicate<Object> named = item -> name
				.equals(((com.oblerio.yixin.core.model.HealthFileDir) item).getDirName());
		idleUntil(() -> positionOf(folders, named) >= 0);
		shadowOf(folders).performItemClick(positionOf(folders, named));
		return Screens.launch(startedScreen());
	}

	/** Saves in one of the upload form's editors and hands its result back to the form. */
	private static void save(Activity form, Activity editor) {
		// Every editor saves from the right button of its in_header bar.
		editor.findViewById(R.id.in_header).findViewById(R.id.tv_right).performClick();
		// Saving finishes the editor at once, with no wait.
		assertTrue(editor.isFinishing());
		// The result is passed back through the editor's own intent, which is how the form started
		// it.
		returnResult(form, editor.getIntent(), editor);
	}

	/** Picks the file from the gallery (or a file picker) that the form's picture button offers. */
	private static void pick(Activity form, File file) throws Exception {
		form.findViewById(R.id.iv_file_icon).performClick();
		// Picks option 1 of the choice the picture button offers, which must lead to an
		// ACTION_PICK gallery.
		choose(1);
		Intent gallery = startedScreen();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// Returns the file's URI as the picked item with RESULT_OK.
		shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Sends the form and hands its result back to the folder, which then lists the file. */
	private static void upload(Activity folder, Activity form, String name) throws Exception {
		form.findViewById(R.id.bt_file_upload).performClick();
		// The form finishes only when the upload has finished.
		idleUntil(form::isFinishing);
		returnResult(folder, form.getIntent(), form);
		// The folder's list is refreshed after the result, so the wait ends when the named file
		// appears.
		idleUntil(() -> fileAt(folder, name) >= 0);
	}

	/** Uploads a file with just a name into the open folder. */
	private static void upload(Activity folder, File file, String name) throws Exception {
		Activity form = open(folder.findViewById(R.id.tv_right));
		pick(form, file);
		Activity nameEditor = open(form.findViewById(R.id.rl_file_name));
		((EditText) nameEditor.findViewById(R.id.et_content)).setText(name);
		save(form, nameEditor);
		upload(folder, form, name);
	}

	/**
	 * Returns the list position of the file with that name. Callers treat a value of zero or more
	 * as found.
	 */
	private static int fileAt(Activity folder, String name) {
		return positionOf(list(folder, R.id.listview_file),
				item -> name.equals(((FileInfo) item).getFileInformation().getFileInfoName()));
	}

	/** Opens the detail of the listed file. */
	private static FileDetailActivity detail(Activity folder, String name) throws Exception {
		ListView files = list(folder, R.id.listview_file);
		shadowOf(files).performItemClick(fileAt(folder, name));
		return Screens.launch(startedScreen());
	}

	/** Leaves the detail screen; the folder then lists its files from the local file table. */
	private static void back(Activity folder, Activity detail) {
		// The detail's left header button leaves it.
		detail.findViewById(R.id.in_header).findViewById(R.id.tv_left).performClick();
		returnResult(folder, detail.getIntent(), detail);
	}

	@Test
	public void createAFolderUploadAPictureWithNameTypeAndDescriptionAndViewIt() throws Exception {
		Activity archive = archive("13800001301");
		// An empty name is refused with a toast, and no folder is made.
		newFolder(archive, "");
		assertEquals("文件夹名称不能为空", latestToast());
		Activity folder = folder(archive, "体检");

		Activity form = open(folder.findViewById(R.id.tv_right));
		pick(form, picture("checkup.jpg", Color.RED));
		// A picked picture without a name is refused, and the form stays open.
		form.findViewById(R.id.bt_file_upload).performClick();
		assertEquals("请填写文件名称", latestToast());
		assertFalse(form.isFinishing());

		Activity name = open(form.findViewById(R.id.rl_file_name));
		((EditText) name.findViewById(R.id.et_content)).setText("年度体检");
		save(form, name);
		Activity type = open(form.findViewById(R.id.rl_file_type));
		// Type option 3 is the one that the folder row later shows as "检查单".
		type.findViewById(R.id.rb_file_type_3).performClick();
		save(form, type);
		Activity description = open(form.findViewById(R.id.rl_file_description));
		((EditText) description.findViewById(R.id.et_content)).setText("血常规正常");
		save(form, description);
		upload(folder, form, "年度体检");

		View row = row(list(folder, R.id.listview_file), fileAt(folder, "年度体检"));
		assertEquals("检查单", ((TextView) row.findViewById(R.id.item_type)).getText().toString());
		FileDetailActivity detail = detail(folder, "年度体检");
		ImageView preview = (ImageView) detail.findViewById(R.id.iv_file_preview);
		// The preview is loaded after the detail opens, so the checks wait for a bitmap.
		idleUntil(() -> preview.getDrawable() instanceof BitmapDrawable);
		assertEquals("年度体检", text(detail, R.id.tv_file_name));
		assertEquals("血常规正常", text(detail, R.id.tv_file_description));
		// The type shown is the upper-cased file extension, here JPG for checkup.jpg.
		assertEquals("JPG", text(detail, R.id.tv_file_type));

		// Tapping the preview shows the picture in a popup window.
		preview.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// Pixel (10, 10) of the shown bitmap must be mostly red, matching the red test picture.
		// This also allows for some colour drift after decoding.
		int shown = ((BitmapDrawable) ((ImageView) popup.getContentView()).getDrawable()).getBitmap().getPixel(10, 10);
		assertTrue(Color.red(shown) > 200 && Color.green(shown) < 60);

		// once closed and destroyed, the form and the detail no longer listen for the app's messages
		destroy(form);
		destroy(detail);
		// Each of these four events must find no listener left.
		for (String event : new String[] { "101", "102", "EVENT_MYFILE_IMAGE_CHANGE_TYPE", FileDetailActivity.EVENT_MYFILE_DOWNLOAD_DOC }) {
			assertFalse(event, MsgMan.getInstance().publish(event, null));
		}
	}

	/** A one-page PDF that shows one line of text. */
	private static File pdf(String name, String line) throws Exception {
		// The content stream writes the line at (72, 720) in 24-point F1. The line goes into a PDF
		// literal string without escaping, so it must not hold parentheses or backslashes.
		String content = "BT /F1 24 Tf 72 720 Td (" + line + ") Tj ET";
		// Object numbers are the array index plus one, so the references 2 0 R, 3 0 R, 4 0 R and 5
		// 0 R point to the pages, page, content and font. The content's /Length is its character
		// count, which equals its byte count because the text is ASCII.
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		// The header line; the offsets below are counted from the first byte of the file.
		StringBuilder out = new StringBuilder("%PDF-1.4\n");
		// The table covers objects 0 to 5. Object 0 is the free list head, and each entry is
		// exactly 20 bytes, for example "0000000000 65535 f \n".
		StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			// The offset is taken before the object is appended, so it points at "N 0 obj". The
			// character count is used as a byte offset, which holds only because everything is
			// written as US-ASCII.
			xref.append(String.format("%010d 00000 n \n", out.length()));
			out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		// Where the cross-reference table begins, which the trailer's startxref must give.
		int start = out.length();
		// /Size 6 counts the five objects plus the free entry 0, and /Root points at the catalog,
		// object 1.
		out.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		java.nio.file.Files.write(file.toPath(), out.toString().getBytes(StandardCharsets.US_ASCII));
		return file;
	}

	/** Whether the view shows a picture (a rendered page) somewhere inside. */
	private static boolean pageShown(View view) {
		// An ImageView counts only if it is shown and holds a BitmapDrawable. Views that are
		// neither images nor groups give false.
		if (view instanceof ImageView) {
			return view.isShown() && ((ImageView) view).getDrawable() instanceof BitmapDrawable;
		}
		// Looks through the children depth-first and stops at the first child that shows a page.
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (pageShown(group.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void uploadAPdfAndOpenItInTheViewer() throws Exception {
		Activity folder = folder(archive("13800001302"), "化验");
		// The PDF has only a name; the helper leaves type and description unset.
		upload(folder, pdf("blood.pdf", "Blood sugar 5.6 mmol/L"), "血糖化验");

		FileDetailActivity detail = detail(folder, "血糖化验");
		// The PDF is labelled by its extension, as the JPG is.
		assertEquals("PDF", text(detail, R.id.tv_file_type));
		detail.findViewById(R.id.iv_file_preview).performClick();
		Activity viewer = Screens.launch(startedScreen());
		assertTrue(viewer instanceof MuPDFActivity);
		// The viewer's title is the file name plus ".pdf".
		assertTrue(Screens.texts(viewer).contains("血糖化验.pdf"));
		// page 1 where the platform renders PDFs, else the text that the page shows
		assertTrue(pageShown(viewer.getWindow().getDecorView()) || Screens.texts(viewer).contains("Blood sugar 5.6 mmol/L"));
	}

	@Test
	public void aDownloadedFileOpensAgainFromLocalStorageWithTheServerStopped() throws Exception {
		Activity folder = folder(archive("13800001303"), "日记");
		File note = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
		// a month of lines, well over the viewer's 1024-byte reads
		String diary = String.join("\n", java.util.Collections.nCopies(30, "早晨空腹血压 120/80，饭后散步半小时。"));
		java.nio.file.Files.write(note.toPath(), diary.getBytes(StandardCharsets.UTF_8));
		upload(folder, note, "血压记录");

		FileDetailActivity detail = detail(folder, "血压记录");
		// Opening the detail shows a dialog while the file is fetched, and it closes when the
		// fetch ends.
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the download
		Activity text = open(detail.findViewById(R.id.iv_file_preview));
		assertTrue(text instanceof FileTextActivity);
		// The whole diary must come back unchanged, including the character split across reads.
		assertEquals(diary, text(text, R.id.tv_content));
		back(folder, detail);

		// the server is out of reach: a refresh fails, the folder keeps what the local file table holds
		System.setProperty("yixin.server", "http://127.0.0.1:1");
		// The folder's pull-to-refresh view is cast, because pullDown is given it rather than the
		// inner list.
		pullDown((PullToRefreshListView) folder.findViewById(R.id.listview_file));
		idleUntil(() -> "网络连接失败，请稍后再试".equals(latestToast()));
		FileDetailActivity again = detail(folder, "血压记录");
		// With the file already stored locally, opening the detail again shows no download dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Activity local = open(again.findViewById(R.id.iv_file_preview));
		assertEquals(diary, text(local, R.id.tv_content));
	}

	@Test
	public void uploadingAfterPullingUpTheSecondPageListsTheFirstPageWithTheNewFileOnTop() throws Exception {
		Activity folder = folder(archive("13800001304"), "复查");
		File note = new File(RuntimeEnvironment.getApplication().getCacheDir(), "visit.txt");
		java.nio.file.Files.write(note.toPath(), "复查结果正常".getBytes(StandardCharsets.UTF_8));
		// Stores 21 files directly without the UI, so the open folder does not list them until it
		// refreshes.
		for (int i = 1; i <= 21; i++) {
			uploaded(note, "第" + i + "次复查", "复查");
		}
		PullToRefreshListView pulled = (PullToRefreshListView) folder.findViewById(R.id.listview_file);
		ListView files = pulled.getRefreshableView();
		// A pull down loads the first page of 20 files, and a pull up then adds the one remaining
		// file, 21 in all.
		pullDown(pulled);
		idleUntil(() -> items(files).size() == 20);
		pullUp(pulled);
		idleUntil(() -> items(files).size() == 21);

		// After the 22nd upload the list reloads only the first page: 20 rows, with the newest
		// file on top.
		upload(folder, note, "第22次复查");
		assertEquals(20, items(files).size());
		assertEquals("第22次复查", ((FileInfo) items(files).get(0)).getFileInformation().getFileInfoName());
	}

	/** Stores a file in a folder straight through BusinessLogic, as another device of the user would. */
	private static void uploaded(File file, String name, String dir) throws Exception {
		// A one-element array is used so the anonymous handler can set a flag that the wait can
		// see.
		boolean[] done = new boolean[1];
		// The handler runs on the main looper, so its message is delivered while the test waits.
		// Any message at all sets the flag, whether the upload succeeded or failed.
		BusinessLogic.uploadFile(new YHandler(new android.os.Handler(android.os.Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				done[0] = true;
			}
		}, 0), file, name, "5", "", dir);
		idleUntil(() -> done[0]);
	}

	@Test
	public void uploadingAPickedFileThatWasDeletedMeanwhileClosesTheProgressDialog() throws Exception {
		Activity folder = folder(archive("13800001305"), "病历");
		File scan = picture("scan.jpg", Color.BLUE);
		Activity form = open(folder.findViewById(R.id.tv_right));
		pick(form, scan);
		Activity name = open(form.findViewById(R.id.rl_file_name));
		((EditText) name.findViewById(R.id.et_content)).setText("门诊病历");
		save(form, name);
		// The picked file is removed after it was picked but before the upload starts.
		assertTrue(scan.delete());

		form.findViewById(R.id.bt_file_upload).performClick();
		// The progress dialog is closed again, and the form stays open for another try.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(form.isFinishing());
	}
}
