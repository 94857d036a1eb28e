/*
 * Turns feed and comment markup into TextView content. The markup has two kinds of face codes,
 * "[:name:]" and "[name]", which become inline images, and "[pic:...:pic]" blocks, which are
 * either collected as image URLs or stripped out. parseFace is the shared first step: it clears
 * the TextView, appends text and face images to it directly, and returns only the tail that holds
 * no "[" for the caller to append. The rich setters render <img> tags left in that tail through
 * UILImageGetter, which returns a placeholder at once and swaps in the bitmap when the image
 * loader finishes. The one static onTouchListener turns taps on link spans into clicks and
 * completes relative URLs with the client base URL and session id.
 */
package com.oblerio.yixin.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.oblerio.yixin.core.http.YixinClient;
import com.oblerio.yixinhealthy.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedUtil {

	/**
	 * Only looks for an opening "[pic:"; a block without its ":pic]" closer still counts, which is
	 * why getPicUrls breaks when the closer is missing.
	 */
	public static boolean checkPic(String richContent) {
		if (richContent == null) {
			return false;
		}
		if (richContent.contains("[pic:")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Consumes content left to right: each pass takes the first "[:" block if ":]" closes it,
	 * otherwise the first "[". The loop ends only when no "[" remains, so the returned tail never
	 * contains one. For "hi [:a:] x [b] y" it appends "hi ", an img for "a", " x ", and an img for
	 * FaceUtils' name for "[b]" plus "_res", then returns " y". A bracket code with no face name
	 * is dropped from the text. Null content returns "" and leaves the TextView untouched.
	 */
	public static String parseFace(Context context, TextView tv, String content, Html.ImageGetter imageGetter) {
		String result = "";
		if (content != null) {
			String resultString = content;
			// Clearing here is what lets the setters simply append afterwards; calling parseFace
			// on a filled TextView discards its earlier text.
			tv.setText("");

			while (resultString.contains("[:") || resultString.contains("[")) {
				int start = resultString.indexOf("[:");
				// end stays -1 when there is no "[:", which sends the pass to the single-bracket
				// branch.
				int end = start < 0 ? -1 : resultString.indexOf(":]", start + "[:".length());
				if (end > 0) {
					String face = resultString.substring(start + "[:".length(), end);
					tv.append(resultString.substring(0, start));
					// The face name becomes the img src, so imageGetter decides which drawable is
					// shown for it.
					tv.append(Html.fromHtml("<img src='" + face + "'/>", imageGetter, null));
					resultString = resultString.substring(end + ":]".length());
				} else {
					start = resultString.indexOf("[");
					end = resultString.indexOf("]", start);
					if (end > 0) {
						String face = resultString.substring(start, end + 1);
						tv.append(resultString.substring(0, start));
						String faceImage = FaceUtils.getImageName(face);
						if (faceImage == null) {
							resultString = resultString.substring(end + "]".length());
							continue;
						}
						faceImage = faceImage + "_res";
						tv.append(Html.fromHtml("<img src='" + faceImage + "'/>", imageGetter, null));
						resultString = resultString.substring(end + "]".length());
					} else {
						// An unclosed "[" is kept as plain text and scanning continues after it,
						// e.g. "a[b" appends "a[" and leaves "b".
						tv.append(resultString.substring(0, start + "[".length()));
						resultString = resultString.substring(start + "]".length());
					}
				}
			}

			result = resultString;
		}
		return result;
	}

	public static List<String> getPicUrls(String richContent) {
		List<String> result = new ArrayList<String>();
		/*
		 * 将richContent解析
		 * 一个图片解析为：[pic:<id>:pic], [pic:http://...:pic],
		 * [pic:null:pic], [pic:(null):pic],等等
		 */
		while (checkPic(richContent)) {
			int start = richContent.indexOf("[pic:");
			int end = richContent.indexOf(":pic]", start + "[pic:".length());
			if (end < 0) {
				break;
			}
			String url = richContent.substring(start + "[pic:".length(), end);
			richContent = richContent.substring(end + ":pic]".length());
			if (url.equalsIgnoreCase("null") || url.equalsIgnoreCase("(null)") || url.equalsIgnoreCase("(null)!feed")) {
				//取到的url为null
			} else {
				if (!url.startsWith("http:") && !url.startsWith("https:")) {
					url = "http://gallery.example/image/gallery/" + url + ".png";
					url = url.replace("default_", "default/");
				} else {
					url = url.replace("_300_300.jpg", ".jpg");
				}
				result.add(url);
			}
		}
		return result;
	}

	public static List<String> getImageList(String rawContent) {

		// The non-greedy group ends each match at the nearest ":pic]", so two adjacent blocks
		// yield two entries; inner values are returned raw, in order, without getPicUrls'
		// normalization.
		Pattern p = Pattern.compile("\\[pic:(.*?):pic\\]");

		Matcher m = p.matcher(rawContent);

		List<String> urlList = new ArrayList<String>();

		StringBuffer contentBuffer = new StringBuffer();
		//匹配图片标记
		while (m.find()) {
			String imageUrl = rawContent.substring(m.start() + "[pic:".length(), m.end() - ":pic]".length());
			urlList.add(imageUrl);
			m.appendReplacement(contentBuffer, "");
		}

		return urlList;
	}

	/**
	 * The leftover tail is parsed as HTML with no image getter, so any <img> in it gets no
	 * drawable from UILImageGetter.
	 */
	public static void setContentText(Context context, final TextView tv, String content, Html.ImageGetter imageGetterFace) {
		String leftContent = parseFace(context, tv, content, imageGetterFace);

		tv.append(Html.fromHtml(leftContent));

		tv.setOnTouchListener(onTouchListener);
	}

	/**
	 * Same as setContentText, except that <img> tags left in the tail are fetched through a new
	 * UILImageGetter bound to this TextView.
	 */
	public static void setContentTextRich(final TextView tv, String content, Html.ImageGetter imageGetterFace, Context context) {

		String leftContent = parseFace(context, tv, content, imageGetterFace);
		Html.ImageGetter imageGetterUrl = new UILImageGetter(tv, context);

		tv.append(Html.fromHtml(leftContent, imageGetterUrl, null));
		tv.setOnTouchListener(onTouchListener);
	}

	/**
	 * Comments drop pictures: each "[pic:...:pic]" block is cut out and the text around it kept,
	 * so "a[pic:1:pic]b" becomes "ab". The tail is then appended as plain text, not HTML.
	 */
	public static void setCommentContentText(Context context, final TextView tv, String content, Html.ImageGetter imageGetter) {
		if (content != null) {
			String stripContent = "";
			while (checkPic(content)) {
				int start = content.indexOf("[pic:");
				int end = content.indexOf(":pic]");
				stripContent += content.substring(0, start);
				content = content.substring(end + ":pic]".length());
			}
			stripContent += content;
			String leftContent = parseFace(context, tv, stripContent, imageGetter);
			tv.append(leftContent);
			tv.setOnTouchListener(onTouchListener);
		}
	}

	/**
	 * Strips pic blocks the same way as setCommentContentText, then renders the tail as HTML with
	 * network images.
	 */
	public static void setCommentContentTextRich(final TextView tv, String content, Html.ImageGetter imageGetter, Context context) {
		if (content != null) {
			String stripContent = "";
			while (checkPic(content)) {
				int start = content.indexOf("[pic:");
				int end = content.indexOf(":pic]");
				stripContent += content.substring(0, start);
				content = content.substring(end + ":pic]".length());
			}
			stripContent += content;

			String leftContent = parseFace(context, tv, stripContent, imageGetter);
			Html.ImageGetter imageGetterUrl = new UILImageGetter(tv, context);

			tv.append(Html.fromHtml(leftContent, imageGetterUrl, null));
			tv.setOnTouchListener(onTouchListener);
		}
	}

	/**
	 * Like setCommentContentTextRich, but replyName goes before the face-rendered text, and this
	 * method installs no touch listener.
	 */
	public static void setDialogDetailsTextRich(final TextView tv, String replyName, String content, Html.ImageGetter imageGetter, Context context) {
		if (content != null) {
			String stripContent = "";
			while (checkPic(content)) {
				int start = content.indexOf("[pic:");
				int end = content.indexOf(":pic]");
				stripContent += content.substring(0, start);
				content = content.substring(end + ":pic]".length());
			}
			stripContent += content;

			String leftContent = parseFace(context, tv, stripContent, imageGetter);
			Html.ImageGetter imageGetterUrl = new UILImageGetter(tv, context);
			// parseFace has already filled tv, so concatenating replyName with getText() prepends
			// the name while keeping the face spans.
			tv.setText(TextUtils.concat(replyName, tv.getText()));
			tv.append(Html.fromHtml(leftContent, imageGetterUrl, null));
		}
	}

	/**
	 * Acts on DOWN and UP only. Returning true over a link consumes both events; anywhere else
	 * false lets normal handling run.
	 */
	public static View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = false;
			CharSequence text = ((TextView) v).getText();
			Spannable stext = Spannable.Factory.getInstance().newSpannable(text);
			TextView widget = (TextView) v;
			int action = event.getAction();

			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				// Converts the touch point to layout coordinates: padding is removed, then scroll
				// is added so that scrolled content maps to the right offset.
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();

				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				// A zero-width range at off returns the spans covering that character.
				ClickableSpan[] link = stext.getSpans(off, off, ClickableSpan.class);

				if (link.length != 0) {
					if (action == MotionEvent.ACTION_UP) {
						// Treats the first span as a URLSpan. Paths starting with "/" become
						// absolute and carry the session id, e.g. "/x" becomes base_url +
						// "/x;jsessionid=" + id.
						String uri = ((URLSpan) link[0]).getURL();
						if (uri.startsWith("/")) {
							//补全请求
							uri = YixinClient.base_url + uri + ";jsessionid=" +YixinClient.getSessionId();
							URLSpan us = new URLSpan(uri);
							us.onClick(widget);
						} else {
							link[0].onClick(widget);
						}
					}
					ret = true;
				}
			}

			return ret;
		}
	};

	/**
	 * Image getter that returns a placeholder synchronously and fills it when the loader delivers
	 * the bitmap; the constructor casts the view, so it must be a TextView.
	 */
	public static class UILImageGetter implements Html.ImageGetter {

		/**
		 * draw paints only the inner drawable field, never this object's own bitmap, so assigning
		 * that field changes what the span shows.
		 */
		public class UrlImageDownloader extends BitmapDrawable {
			public Drawable drawable;

			public UrlImageDownloader(Resources res, InputStream is) {
				super(res, is);
			}

			public UrlImageDownloader(Resources res, String filepath) {
				super(res, filepath);

				drawable = new BitmapDrawable(res, filepath);
			}

			public UrlImageDownloader(Resources res, Bitmap bitmap) {
				super(res, bitmap);
			}

			@Override
			public void draw(Canvas canvas) {
				if (drawable != null) {
					drawable.draw(canvas);
				}
			}
		}

		/**
		 * Its width caps the image size, and its text is reset to redraw loaded images.
		 */
		TextView container;
		Context context;

		public UILImageGetter(View view, Context context) {
			this.context = context;
			container = (TextView) view;
		}

		@Override
		public Drawable getDrawable(String source) {
			// Relative sources are resolved against the client base URL, without the session id
			// that the touch listener adds.
			if (source.startsWith("/")) {
				//补全请求
				source = YixinClient.base_url + source;
			}

			//此处如果不考虑占位符的话可以用BitmapDrawable
			UrlImageDownloader urlDrawable = new UrlImageDownloader(context.getResources(), source);
			// The launcher icon is shown until loading completes, replacing the drawable the
			// constructor built.
			urlDrawable.drawable = context.getResources().getDrawable(R.drawable.ic_launcher);

			ImageLoader.getInstance().loadImage(source, new SimpleListener(urlDrawable));

			return urlDrawable;
		}

		private class SimpleListener extends SimpleImageLoadingListener {
			UrlImageDownloader urlImageDownloader;

			public SimpleListener(UrlImageDownloader urlImageDownloader) {
				this.urlImageDownloader = urlImageDownloader;
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Images wider than the container are scaled to its width with the aspect ratio
				// kept: 1200x800 in a 600 px view becomes 600x400. Narrower images keep their
				// size.
				int width = loadedImage.getWidth();
				int height = loadedImage.getHeight();
				//计算 图片的宽高
				int w = width;
				int h = height;
				if (width > container.getWidth()) {
					w = container.getWidth();
					h = w * height / width;
				}

				Drawable result = new BitmapDrawable(context.getResources(), loadedImage);
				result.setBounds(0, 0, w, h);
				// Both drawables get the bounds, because the span sizes itself from the wrapper
				// while draw paints the inner one.
				urlImageDownloader.setBounds(0, 0, w, h);

				urlImageDownloader.drawable = result;

				// Setting the same text again makes the TextView rebuild its layout, so the new
				// bounds are measured.
				container.setText(container.getText());
				container.requestLayout();
				container.invalidate();
			}

		}

	}

}
