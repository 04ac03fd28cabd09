/*
 * Binds the login screen's views to LoginActivity's fields and sends their events to its handler
 * methods. inject looks up each view by resource id in source, casts it and stores it on target,
 * then attaches listeners that forward text changes, the password keyboard action and two clicks
 * to the activity. reset clears the same nine fields. inject must run after the layout is in
 * place, because every lookup here is a required one.
 */
package com.taldarex.seene.android.accounts;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.taldarex.seene.android.core.R;

public class LoginActivity$$ViewInjector {
  /**
   * The third argument of each findRequiredView call names the field and methods bound to that id,
   * for the failure message when the view is absent from source. target is final so the anonymous
   * listeners below can call back into it.
   */
  public static void inject(ButterKnife.Finder finder, final LoginActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_email, "field 'etEmail' and method 'afterTextChanged'");
    target.etEmail = (AutoCompleteTextView) view;
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(
          CharSequence s, int start, int before, int count) {
      }

      @Override public void beforeTextChanged(
          CharSequence s, int start, int count, int after) {
      }

      @Override public void afterTextChanged(Editable s) {
        target.afterTextChanged(s);
      }
    });
    view = finder.findRequiredView(source, R.id.et_username, "field 'etUsername' and method 'afterTextChanged'");
    target.etUsername = (EditText) view;
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(
          CharSequence s, int start, int before, int count) {
      }

      @Override public void beforeTextChanged(
          CharSequence s, int start, int count, int after) {
      }

      @Override public void afterTextChanged(Editable s) {
        target.afterTextChanged(s);
      }
    });
    view = finder.findRequiredView(source, R.id.et_password, "field 'etPassword', method 'onPasswordEditorAction', and method 'afterTextChanged'");
    target.etPassword = (EditText) view;
    ((TextView) view).setOnEditorActionListener(
      new TextView.OnEditorActionListener() {
        @Override public boolean onEditorAction(
          TextView p0,
          int p1,
          KeyEvent p2
        ) {
          return target.onPasswordEditorAction(p0, p1, p2);
        }
      });
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(
          CharSequence s, int start, int before, int count) {
      }

      @Override public void beforeTextChanged(
          CharSequence s, int start, int count, int after) {
      }

      @Override public void afterTextChanged(Editable s) {
        target.afterTextChanged(s);
      }
    });
    view = finder.findRequiredView(source, R.id.bt_auth, "field 'btAuth' and method 'onLoginClick'");
    target.btAuth = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onLoginClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_register, "field 'tvRegister' and method 'onRegisterClick'");
    target.tvRegister = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onRegisterClick(p0);
        }
      });
    // tvForgot, ivLogo, tvLegal and emailContainer are only stored; no listener is attached to
    // them.
    view = finder.findRequiredView(source, R.id.tv_forgot, "field 'tvForgot'");
    target.tvForgot = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_logo, "field 'ivLogo'");
    target.ivLogo = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_legal, "field 'tvLegal'");
    target.tvLegal = (TextView) view;
    view = finder.findRequiredView(source, R.id.container_email, "field 'emailContainer'");
    target.emailContainer = view;
  }

  /**
   * Drops the activity's references to every view set by inject; the listeners stay attached to
   * the views themselves.
   */
  public static void reset(LoginActivity target) {
    target.etEmail = null;
    target.etUsername = null;
    target.etPassword = null;
    target.btAuth = null;
    target.tvRegister = null;
    target.tvForgot = null;
    target.ivLogo = null;
    target.tvLegal = null;
    target.emailContainer = null;
  }
}
