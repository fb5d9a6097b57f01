/*
 * Relabels a view tree from string resources, visiting every view from the root down. Each
 * TextView with an app resource id gets the string named layoutName_entryName, set as the hint of
 * an EditText and as the text otherwise. Views with no such string keep their text.
 */
package com.pribevan.mars.view;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

public class SwitchUILanguage
{
	private static SwitchUILanguage _instance = null;

	public static SwitchUILanguage Instance()
	{
		if (_instance == null)
		{
			_instance = new SwitchUILanguage();
		}
		return _instance;
	}

	public void LanguageSwitcher(View root, String company, String layoutName)
	{
		if (root == null)
		{
			UjLog.LogErr("SwitchUILanguage: no root view for " + layoutName);
			return;
		}
		ApplyTexts(root, MarsMain.Instance().GetContext().getResources(), layoutName);
	}

	private void ApplyTexts(View view, Resources res, String layoutName)
	{
		// Top byte 0x7f marks the app's own resource ids, so framework and generated ids are
		// skipped. Example: an id named btnOk in layout login looks up string login_btnOk.
		if (view instanceof TextView && view.getId() != View.NO_ID && (view.getId() >>> 24) == 0x7f)
		{
			int textId = res.getIdentifier(layoutName + "_" + res.getResourceEntryName(view.getId()), "string", MarsMain.Instance().GetContext().getPackageName());
			if (textId != 0)
			{
				if (view instanceof EditText)
					((EditText) view).setHint(res.getString(textId));
				else
					((TextView) view).setText(res.getString(textId));
			}
		}
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				ApplyTexts(group.getChildAt(i), res, layoutName);
			}
		}
	}
}
