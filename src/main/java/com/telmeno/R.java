package com.telmeno;

/**
 * Wrapper for generated Resources file.
 *
 */
public final class R {

  public static final class id {
    public static final int none = 0x7f0f0030;
    public static final int auto = 0x7f0f0041;
    public static final int dark = 0x7f0f006d;
    public static final int light = 0x7f0f006e;
    public static final int icon_only = 0x7f0f006a;
    public static final int standard = 0x7f0f006b;
    public static final int wide = 0x7f0f006c;
    public static final int adjust_width = 0x7f0f005c;
    public static final int adjust_height = 0x7f0f005b;
  }

  public static final class drawable {
    public static final int common_full_open_on_phone = 0x7f0200d5;
    public static final int common_google_signin_btn_icon_dark = 0x7f0200d6;
    public static final int common_google_signin_btn_icon_dark_focused = 0x7f0200d7;
    public static final int common_google_signin_btn_icon_dark_normal = 0x7f0200d8;
    public static final int common_google_signin_btn_icon_light = 0x7f0200db;
    public static final int common_google_signin_btn_icon_light_focused = 0x7f0200dc;
    public static final int common_google_signin_btn_icon_light_normal = 0x7f0200dd;
    public static final int common_google_signin_btn_text_dark = 0x7f0200df;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f0200e0;
    public static final int common_google_signin_btn_text_dark_normal = 0x7f0200e1;
    public static final int common_google_signin_btn_text_light = 0x7f0200e4;
    public static final int common_google_signin_btn_text_light_focused = 0x7f0200e5;
    public static final int common_google_signin_btn_text_light_normal = 0x7f0200e6;
  }

  public static final class color {
    public static final int common_google_signin_btn_text_dark_default = 0x7f0e0056;
    public static final int common_google_signin_btn_text_dark_disabled = 0x7f0e0057;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f0e0058;
    public static final int common_google_signin_btn_text_dark_pressed = 0x7f0e0059;
    public static final int common_google_signin_btn_text_light_default = 0x7f0e005a;
    public static final int common_google_signin_btn_text_light_disabled = 0x7f0e005b;
    public static final int common_google_signin_btn_text_light_focused = 0x7f0e005c;
    public static final int common_google_signin_btn_text_light_pressed = 0x7f0e005d;
    public static final int common_google_signin_btn_text_dark = 0x7f0e00c3;
    public static final int common_google_signin_btn_text_light = 0x7f0e00c4;
  }

  public static final class attr {
	    public static final int imageAspectRatioAdjust       = 0x7f010117;
	    public static final int imageAspectRatio             = 0x7f010118;
	    public static final int circleCrop                   = 0x7f010119;
	    public static final int buttonSize                   = 0x7f010167;
	    public static final int colorScheme                  = 0x7f010168;
	    public static final int scopeUris                    = 0x7f010169;
  }

  public static final class styleable {
    /**  Attributes that can be used with a LoadingImageView.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #LoadingImageView_imageAspectRatioAdjust imageAspectRatioAdjust}</code></td><td></td></tr>
         <tr><td><code>{@link #LoadingImageView_imageAspectRatio imageAspectRatio}</code></td><td></td></tr>
         <tr><td><code>{@link #LoadingImageView_circleCrop circleCrop}</code></td><td></td></tr>
         </table>
         @see #LoadingImageView_imageAspectRatioAdjust
         @see #LoadingImageView_imageAspectRatio
         @see #LoadingImageView_circleCrop
       */
    public static final int[] LoadingImageView = {
      0x7f010117, 0x7f010118, 0x7f010119
    };
    /**
      <p>This symbol is the offset where the {@link R.attr#imageAspectRatioAdjust}
      attribute's value can be found in the {@link #LoadingImageView} array.
    */
    public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    /**
      <p>This symbol is the offset where the {@link R.attr#imageAspectRatio}
      attribute's value can be found in the {@link #LoadingImageView} array.

      <p>Must be a float value, such as &quot;<code>1.2</code>&quot;.

      <p>This may also be a reference to a resource (in the form
      &quot;<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>&quot;) or
      theme attribute (in the form
      &quot;<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>&quot;)
      containing a value of this type.
      @attr name imageAspectRatio
    */
    public static final int LoadingImageView_imageAspectRatio = 1;
    /**
      <p>This symbol is the offset where the {@link R.attr#circleCrop}
      attribute's value can be found in the {@link #LoadingImageView} array.

      <p>Must be a boolean value, either &quot;<code>true</code>&quot; or &quot;<code>false</code>&quot;.

      <p>This may also be a reference to a resource (in the form
      &quot;<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>&quot;) or
      theme attribute (in the form
      &quot;<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>&quot;)
      containing a value of this type.
      @attr name com.google.android.gms.plus:circleCrop
    */
    public static final int LoadingImageView_circleCrop = 2;
    /**  Attributes that can be used with a SignInButton.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #SignInButton_buttonSize com.google.android.gms.plus:buttonSize}</code></td><td></td></tr>
         <tr><td><code>{@link #SignInButton_colorScheme com.google.android.gms.plus:colorScheme}</code></td><td></td></tr>
         <tr><td><code>{@link #SignInButton_scopeUris com.google.android.gms.plus:scopeUris}</code></td><td></td></tr>
         </table>
         @see #SignInButton_buttonSize
         @see #SignInButton_colorScheme
         @see #SignInButton_scopeUris
       */
    public static final int[] SignInButton = {
      0x7f010167, 0x7f010168, 0x7f010169
    };
    /**
      <p>This symbol is the offset where the {@link R.attr#buttonSize}
      attribute's value can be found in the {@link #SignInButton} array.

      <p>Must be one of the following constant values.</p>
      <table>
      <colgroup align="left" />
      <colgroup align="left" />
      <colgroup align="left" />
      <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
      <tr><td><code>icon_only</code></td><td>0</td><td></td></tr>
      <tr><td><code>standard</code></td><td>1</td><td></td></tr>
      <tr><td><code>wide</code></td><td>2</td><td></td></tr>
      </table>

      <p>This may also be a reference to a resource (in the form
      &quot;<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>&quot;) or
      theme attribute (in the form
      &quot;<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>&quot;)
      containing a value of this type.
      @attr name com.google.android.gms.plus:buttonSize
      @see #SignInButton_colorScheme
    */
    public static final int SignInButton_buttonSize = 0;
    /**
      <p>This symbol is the offset where the {@link R.attr#colorScheme}
      attribute's value can be found in the {@link #SignInButton} array.

      <p>Must be one of the following constant values.</p>
      <table>
      <colgroup align="left" />
      <colgroup align="left" />
      <colgroup align="left" />
      <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
      <tr><td><code>light</code></td><td>0</td><td></td></tr>
      <tr><td><code>dark</code></td><td>1</td><td></td></tr>
      <tr><td><code>auto</code></td><td>2</td><td></td></tr>
      </table>

      <p>This may also be a reference to a resource (in the form
      &quot;<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>&quot;) or
      theme attribute (in the form
      &quot;<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>&quot;)
      containing a value of this type.
      @attr name com.google.android.gms.plus:colorScheme
      @see #SignInButton_buttonSize
    */
    public static final int SignInButton_colorScheme = 1;
    /**
      <p>This symbol is the offset where the {@link R.attr#scopeUris}
      attribute's value can be found in the {@link #SignInButton} array.

      <p>May be a string value, using '\\;' to escape characters such as '\\n' or '\\uxxxx' for a
      Unicode character.

      <p>This may also be a reference to a resource (in the form
      &quot;<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>&quot;) or
      theme attribute (in the form
      &quot;<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>&quot;)
      containing a value of this type.
      @attr name com.google.android.gms.plus:scopeUris
    */
    public static final int SignInButton_scopeUris = 2;
  }

  public static final class string {
    public static final int common_google_play_services_enable_button = 0x7f080029;
    public static final int common_google_play_services_enable_text = 0x7f08002a;
    public static final int common_google_play_services_enable_title = 0x7f08002b;
    public static final int common_google_play_services_install_button = 0x7f08002c;
    public static final int common_google_play_services_install_title = 0x7f08002e;
    public static final int common_google_play_services_notification_ticker = 0x7f08002f;
    public static final int common_google_play_services_unknown_issue = 0x7f080030;
    public static final int common_google_play_services_unsupported_text = 0x7f080031;
    public static final int common_google_play_services_update_button = 0x7f080032;
    public static final int common_google_play_services_update_text = 0x7f080033;
    public static final int common_google_play_services_update_title = 0x7f080034;
    public static final int common_google_play_services_updating_text = 0x7f080035;
    public static final int common_google_play_services_wear_update_text = 0x7f080036;
    public static final int common_open_on_phone = 0x7f080037;
    public static final int common_signin_button_text = 0x7f080038;
    public static final int common_signin_button_text_long = 0x7f080039;
    public static final int nao_cloud_maps_update_failed = 0x7f0804bc;
    public static final int nao_cloud_maps_update_success = 0x7f0804bd;
    public static final int nao_cloud_pdb_update_failed = 0x7f0804be;
    public static final int nao_cloud_pdb_update_success = 0x7f0804bf;
    public static final int nao_service_sync_device_not_online = 0x7f0804c0;
    public static final int nao_service_sync_generate_pdb_on_progress = 0x7f0804c1;
    public static final int nao_service_sync_login_on_progress = 0x7f0804c2;
    public static final int nao_service_sync_update_pdb_on_progress = 0x7f0804c3;
    public static final int nao_service_sync_upload_error = 0x7f0804c4;
    public static final int nao_service_sync_upload_on_progress = 0x7f0804c5;
    public static final int preference_file_key = 0x7f0804cb;
  }

  public static final class integer {
    public static final int google_play_services_version = 0x7f0d000e;
  }
}
