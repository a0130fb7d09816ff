/*
 * Caps how many characters can be typed into an EditText beyond the text it held when the watcher
 * was created. onTextChanged records where the latest edit landed and how long it was, and
 * afterTextChanged trims that edit when the total goes over.
 */
package com.galberel.zealer.customize;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 限制EditText中新输入的字符数：只计挂上监听时框中已有文字之外的部分，
 * 超出maxLen时，撤回刚输入的超出部分。输入前已超出(或maxLen为负)时，刚输入的全部撤回。
 */
public class EditTextMaxLengthWatcher implements TextWatcher {

	private int maxLen;

	private EditText editText;

	//挂上监听时框中已有文字的长度，不计入maxLen
	private int initialLen;

	//刚输入文字的起始位置和长度
	private int start;

	private int count;

	public EditTextMaxLengthWatcher(int maxLen, EditText editText) {
		this.maxLen = maxLen;
		this.editText = editText;
		this.initialLen = editText.length();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		this.start = start;
		this.count = count;
	}

	@Override
	public void afterTextChanged(Editable s) {
		Editable text = editText.getText();
		// For example, with initialLen 5 and maxLen 10, appending 4 chars at start 13 gives length
		// 17. That makes over 2, so cut is 2 and positions 15 to 17 are deleted.
		int over = text.length() - initialLen - maxLen;
		if (over > 0) {
			// 只撤回刚输入范围内超出的部分；删除本身会再次回调，那时count为0，不再删除
			int cut = Math.min(over, count);
			text.delete(start + count - cut, start + count);
		}
	}
}
