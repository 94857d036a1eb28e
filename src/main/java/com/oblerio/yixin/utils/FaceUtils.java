/*
 * Maps bracketed emoticon codes to image names and loads those images for display. getImageName
 * turns a code into a name from faceMap. getDrawable turns a name into a Drawable, either from a
 * drawable resource when the name ends in "_res" or from a GIF in the assets. getEmojiFile
 * separately reads an emoji list from the assets. All members are static, so faceMap is shared by
 * every caller.
 */
package com.oblerio.yixin.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 表情工具类
 */
public class FaceUtils {

	/**
	 * A LinkedHashMap keeps insertion order, so iterating it yields the codes in the order put
	 * below, smiley_0 through smiley_119. The map is public and mutable, so any caller can add or
	 * replace entries.
	 */
	public static Map<String, String> faceMap = new LinkedHashMap<String, String>();
	static {
		// Each key includes its square brackets and must match the text exactly. The 120 values
		// follow a smiley_<n> pattern, with n counting up from 0.
		faceMap.put("[微笑]", "smiley_0");
		faceMap.put("[憋嘴]", "smiley_1");
		faceMap.put("[色]", "smiley_2");
		faceMap.put("[发呆]", "smiley_3");
		faceMap.put("[得意]", "smiley_4");
		faceMap.put("[流泪]", "smiley_5");
		faceMap.put("[害羞]", "smiley_6");
		faceMap.put("[闭嘴]", "smiley_7");
		faceMap.put("[睡]", "smiley_8");
		faceMap.put("[大哭]", "smiley_9");
		faceMap.put("[尴尬]", "smiley_10");
		faceMap.put("[发怒]", "smiley_11");
		faceMap.put("[调皮]", "smiley_12");
		faceMap.put("[呲牙]", "smiley_13");
		faceMap.put("[惊讶]", "smiley_14");
		faceMap.put("[难过]", "smiley_15");
		faceMap.put("[酷]", "smiley_16");
		faceMap.put("[冷汗]", "smiley_17");
		faceMap.put("[抓狂]", "smiley_18");
		faceMap.put("[吐]", "smiley_19");
		faceMap.put("[偷笑]", "smiley_20");
		faceMap.put("[愉快]", "smiley_21");
		faceMap.put("[白眼]", "smiley_22");
		faceMap.put("[傲慢]", "smiley_23");
		faceMap.put("[饥饿]", "smiley_24");
		faceMap.put("[困]", "smiley_25");
		faceMap.put("[惊恐]", "smiley_26");
		faceMap.put("[流汗]", "smiley_27");
		faceMap.put("[憨笑]", "smiley_28");
		faceMap.put("[悠闲]", "smiley_29");
		faceMap.put("[奋斗]", "smiley_30");
		faceMap.put("[咒骂]", "smiley_31");
		faceMap.put("[疑问]", "smiley_32");
		faceMap.put("[嘘]", "smiley_33");
		faceMap.put("[晕]", "smiley_34");
		faceMap.put("[疯了]", "smiley_35");
		faceMap.put("[衰]", "smiley_36");
		faceMap.put("[骷髅]", "smiley_37");
		faceMap.put("[敲打]", "smiley_38");
		faceMap.put("[再见]", "smiley_39");
		faceMap.put("[擦汗]", "smiley_40");
		faceMap.put("[抠鼻]", "smiley_41");
		faceMap.put("[鼓掌]", "smiley_42");
		faceMap.put("[糗大了]", "smiley_43");
		faceMap.put("[坏笑]", "smiley_44");
		faceMap.put("[左哼哼]", "smiley_45");
		faceMap.put("[右哼哼]", "smiley_46");
		faceMap.put("[哈欠]", "smiley_47");
		faceMap.put("[鄙视]", "smiley_48");
		faceMap.put("[委屈]", "smiley_49");
		faceMap.put("[快哭了]", "smiley_50");
		faceMap.put("[阴险]", "smiley_51");
		faceMap.put("[亲亲]", "smiley_52");
		faceMap.put("[吓]", "smiley_53");
		faceMap.put("[可怜]", "smiley_54");
		faceMap.put("[菜刀]", "smiley_55");
		faceMap.put("[西瓜]", "smiley_56");
		faceMap.put("[啤酒]", "smiley_57");
		faceMap.put("[篮球]", "smiley_58");
		faceMap.put("[乒乓]", "smiley_59");
		faceMap.put("[咖啡]", "smiley_60");
		faceMap.put("[饭]", "smiley_61");
		faceMap.put("[猪头]", "smiley_62");
		faceMap.put("[玫瑰]", "smiley_63");
		faceMap.put("[凋谢]", "smiley_64");
		faceMap.put("[嘴唇]", "smiley_65");
		faceMap.put("[爱心]", "smiley_66");
		faceMap.put("[心碎]", "smiley_67");
		faceMap.put("[蛋糕]", "smiley_68");
		faceMap.put("[闪电]", "smiley_69");
		faceMap.put("[炸弹]", "smiley_70");
		faceMap.put("[刀]", "smiley_71");
		faceMap.put("[足球]", "smiley_72");
		faceMap.put("[瓢虫]", "smiley_73");
		faceMap.put("[便便]", "smiley_74");
		faceMap.put("[月亮]", "smiley_75");
		faceMap.put("[太阳]", "smiley_76");
		faceMap.put("[礼物]", "smiley_77");
		faceMap.put("[拥抱]", "smiley_78");
		faceMap.put("[强]", "smiley_79");
		faceMap.put("[弱]", "smiley_80");
		faceMap.put("[握手]", "smiley_81");
		faceMap.put("[胜利]", "smiley_82");
		faceMap.put("[抱拳]", "smiley_83");
		faceMap.put("[勾引]", "smiley_84");
		faceMap.put("[拳头]", "smiley_85");
		faceMap.put("[差劲]", "smiley_86");
		faceMap.put("[爱你]", "smiley_87");
		faceMap.put("[NO]", "smiley_88");
		faceMap.put("[OK]", "smiley_89");
		faceMap.put("[爱情]", "smiley_90");
		faceMap.put("[飞吻]", "smiley_91");
		faceMap.put("[跳跳]", "smiley_92");
		faceMap.put("[发抖]", "smiley_93");
		faceMap.put("[怄火]", "smiley_94");
		faceMap.put("[转圈]", "smiley_95");
		faceMap.put("[磕头]", "smiley_96");
		faceMap.put("[回头]", "smiley_97");
		faceMap.put("[跳绳]", "smiley_98");
		faceMap.put("[投降]", "smiley_99");
		faceMap.put("[笑笑]", "smiley_100");
		faceMap.put("[口罩]", "smiley_101");
		faceMap.put("[笑哭]", "smiley_102");
		faceMap.put("[舌头]", "smiley_103");
		faceMap.put("[晕晕]", "smiley_104");
		faceMap.put("[瞪眼]", "smiley_105");
		faceMap.put("[恐怖]", "smiley_106");
		faceMap.put("[睡意]", "smiley_107");
		faceMap.put("[鬼脸]", "smiley_108");
		faceMap.put("[淡然]", "smiley_109");
		faceMap.put("[苦恼]", "smiley_110");
		faceMap.put("[恶魔]", "smiley_111");
		faceMap.put("[幽灵]", "smiley_112");
		faceMap.put("[奖杯]", "smiley_113");
		faceMap.put("[拜托]", "smiley_114");
		faceMap.put("[力量]", "smiley_115");
		faceMap.put("[喇叭]", "smiley_116");
		faceMap.put("[手枪]", "smiley_117");
		faceMap.put("[跑路]", "smiley_118");
		faceMap.put("[礼品]", "smiley_119");
	}
	
    /**
     * 根据文本内容返回对应的资源名
     * 
     * @param value 文本内容
     */
    public static String getImageName(String value) {
    	// Exact-match lookup: null input and any text not in faceMap both return null, so callers
    	// must check before using the name.
    	if(value != null) {
    		return faceMap.get(value);
    	}else{
    		return null;
    	}
    }
    
    /**
     * 根据资源名或GIF文件名获取Drawable对象
     * @param context 上下文
     * @param faceName 待显示的表情名
     */
    public static Drawable getDrawable(Context context, String faceName) {
    	Drawable drawable = null;
    	// Every failure is caught below and turned into a null result, including a null faceName,
    	// a missing resource or a missing asset.
    	try {
	    	if(faceName.endsWith("_res")) {
                // Strips the suffix to get the resource name. For example, "smiley_5_res" becomes
                // "smiley_5", which is looked up as a drawable in the app's own package.
                int start = faceName.lastIndexOf("_res");
                String name = faceName.substring(0, start);
	    		// getIdentifier returns 0 for an unknown name, and getDrawable(0) then throws,
	    		// which the catch turns into null.
	    		int resId = context.getResources().getIdentifier(name, "drawable",
	    				context.getPackageName());
	    		drawable = context.getResources().getDrawable(resId);
	    	}else{
		    	AssetManager assetManager = context.getAssets();
				// Any other name is read from the assets as imgs/<name>.gif, and BitmapFactory
				// decodes it into a single still bitmap.
				InputStream is = assetManager.open("imgs/" + faceName + ".gif");
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				drawable = new BitmapDrawable(context.getResources(), bitmap);
				is.close();
	    	}
    	}catch (Exception e) {
    		e.printStackTrace();
    		drawable = null;
		}
    	return drawable;
    }
    
    /**
     * 逐行读取Assets目录下emoji文件中的表情列表
     * @param context 上下文
     */
	public static List<String> getEmojiFile(Context context) {
		try {
			// Each line of the emoji asset, read as UTF-8, becomes one list entry in file order,
			// including empty lines; readLine drops the line terminators.
			List<String> list = new ArrayList<String>();
			InputStream in = context.getResources().getAssets().open("emoji");
			BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String str = "";
			try {
				while ((str = br.readLine()) != null) {
					list.add(str);
				}
			} finally {
				// The finally closes the reader, and with it the asset stream, even when a read
				// fails.
				br.close();
			}
			return list;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// An I/O failure, such as a missing emoji asset, returns null rather than an empty list,
		// so callers must tell the two apart.
		return null;
	}
}
