/*
 * Builds a vertical stack of line views from text split on newlines. Each line is searched for the
 * convertor's tokens in array order. The first token found splits the line into a prefix, the
 * token's view and a suffix, placed side by side in a horizontal container, and the prefix and
 * suffix are searched again the same way. A line with no token becomes a plain Text.
 */
package com.valmetor.andengine.ext.widget;

import com.valmetor.andengine.ext.layout.LinearContainer;

import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.opengl.font.Font;

public class RichText extends LinearContainer {

	private String mText;
	private TextConvertor mTextConvertor;
	private Font mFont;

	public RichText(float lineGap, TextConvertor convertor, String text,
			Font font) {
		super(true, lineGap);
		this.mTextConvertor = convertor;
		this.mFont = font;
		setText(text);
	}

	public RichText(TextConvertor convertor, String text, Font font) {
		this(0F, convertor, text, font);
	}

	public void setText(String text) {
		mText = text;
		update();
	}

	private void update() {
		// 对text进行处理
		clear();
		String[] lines = mText.split("\n");
		// The views of an earlier setText are removed first. Empty lines give no view.
		for (String line : lines) {
			if (line != null && line.length() > 0) {
				AndView lineView = createLine(line);
				add(lineView, false);
			}
		}
	}

	/** 把一行文字转换为视图，匹配到的转换规则替换为对应的视图 */
	private AndView createLine(String line) {
		// 如果line为空，返回null
		if (line == null || line.length() <= 0) {
			// Null lets the caller skip an empty prefix or suffix, as happens when a token starts
			// or ends the line.
			return null;
		}
		// 获得转换规则
		String[] expArray = mTextConvertor.getText();
		// 遍历转换器中的每个转换规则
		for (int i = 0; i < expArray.length; i++) {
			String exp = expArray[i];
			// 判断是否有当前的非文字元素
			int index = line.indexOf(exp);
			// 如果包含当前的元素，
			if (index != -1) {
				// 将lineView变为一个horizontal linear-container
				LinearContainer container = new LinearContainer(false, 0F);
				AndView view = container;
				// 对当前元素之前的部分和之后的部分递归处理
				AndView prefixView = (createLine(line.substring(0, index)));
				AndView postFixView = (createLine(line.substring(index
						+ exp.length())));
				// 依次添加前缀、元素视图、后缀
				if (prefixView != null) {
					container.add(prefixView, false);
				}
				// Example: with tokens {"[a]"}, the line "x[a]y" gives Text "x", createAndView(0)
				// and Text "y" in one row.
				container.add(mTextConvertor.createAndView(i), false);
				if (postFixView != null) {
					container.add(postFixView, false);
				}
				return view;
			}
		}
		return new Text(0, 0, mFont, line);
	}

	public static interface TextConvertor {
		public String[] getText();

		public AndView createAndView(int index);
	}
}
