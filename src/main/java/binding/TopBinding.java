/*
 * Gives typed access to the views of R.layout.activity_top: a header text view, a scroll view, ten
 * slots of photo, name and diamond views, and a LinearLayout found by R.id.ustkisimlayout. Both
 * inflate overloads build the tree, attach it to a parent if asked, and pass it to bind. bind
 * resolves the views in a fixed order and either builds the binding from all 35 of them or throws
 * for the first one missing. The child ids match those used for activity_todayswinners, with
 * ustkisimlayout added as the last required view.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talravan.superpisti.R;

/**
 * Fields are final and set only by the private constructor, so a binding always holds every view
 * bind found.
 */
public final class TopBinding implements ViewBinding {
  /**
   * getRoot returns this view. It is the same object as rootLayout, because bind passes the one
   * RelativeLayout to both.
   */
  @NonNull
  private final RelativeLayout root;

  /**
   * Exposes the root view publicly under a typed field. It is not a separate child.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  /**
   * Found by R.id.baslik, an id that differs from the field name.
   */
  @NonNull
  public final TextView title;

  @NonNull
  public final ScrollView scrollView;

  /**
   * Ten diamond text views, each found by the R.id.userdiamond id that carries the same digit as
   * the field.
   */
  @NonNull
  public final TextView userDiamond1;

  @NonNull
  public final TextView userDiamond10;

  @NonNull
  public final TextView userDiamond2;

  @NonNull
  public final TextView userDiamond3;

  @NonNull
  public final TextView userDiamond4;

  @NonNull
  public final TextView userDiamond5;

  @NonNull
  public final TextView userDiamond6;

  @NonNull
  public final TextView userDiamond7;

  @NonNull
  public final TextView userDiamond8;

  @NonNull
  public final TextView userDiamond9;

  /**
   * Ten name text views, each found by the R.id.username id with the matching digit.
   */
  @NonNull
  public final TextView userName1;

  @NonNull
  public final TextView userName10;

  @NonNull
  public final TextView userName2;

  @NonNull
  public final TextView userName3;

  @NonNull
  public final TextView userName4;

  @NonNull
  public final TextView userName5;

  @NonNull
  public final TextView userName6;

  @NonNull
  public final TextView userName7;

  @NonNull
  public final TextView userName8;

  @NonNull
  public final TextView userName9;

  /**
   * Ten image views, each found by the R.id.userphoto id with the matching digit. Fields sharing a
   * digit belong to the same slot.
   */
  @NonNull
  public final ImageView userPhoto1;

  @NonNull
  public final ImageView userPhoto10;

  @NonNull
  public final ImageView userPhoto2;

  @NonNull
  public final ImageView userPhoto3;

  @NonNull
  public final ImageView userPhoto4;

  @NonNull
  public final ImageView userPhoto5;

  @NonNull
  public final ImageView userPhoto6;

  @NonNull
  public final ImageView userPhoto7;

  @NonNull
  public final ImageView userPhoto8;

  @NonNull
  public final ImageView userPhoto9;

  /**
   * Found by R.id.ustkisimlayout and typed as LinearLayout. A view under that id of another type
   * makes bind throw ClassCastException.
   */
  @NonNull
  public final LinearLayout upperSectionLayout;

  /**
   * The 35 arguments are positional and mostly of one type. The call in bind must list them in
   * exactly this order, or views end up in the wrong fields with no compile error.
   */
  private TopBinding(@NonNull RelativeLayout root, @NonNull RelativeLayout rootLayout,
      @NonNull TextView title, @NonNull ScrollView scrollView, @NonNull TextView userDiamond1,
      @NonNull TextView userDiamond10, @NonNull TextView userDiamond2,
      @NonNull TextView userDiamond3, @NonNull TextView userDiamond4,
      @NonNull TextView userDiamond5, @NonNull TextView userDiamond6,
      @NonNull TextView userDiamond7, @NonNull TextView userDiamond8,
      @NonNull TextView userDiamond9, @NonNull TextView userName1, @NonNull TextView userName10,
      @NonNull TextView userName2, @NonNull TextView userName3, @NonNull TextView userName4,
      @NonNull TextView userName5, @NonNull TextView userName6, @NonNull TextView userName7,
      @NonNull TextView userName8, @NonNull TextView userName9, @NonNull ImageView userPhoto1,
      @NonNull ImageView userPhoto10, @NonNull ImageView userPhoto2,
      @NonNull ImageView userPhoto3, @NonNull ImageView userPhoto4, @NonNull ImageView userPhoto5,
      @NonNull ImageView userPhoto6, @NonNull ImageView userPhoto7, @NonNull ImageView userPhoto8,
      @NonNull ImageView userPhoto9, @NonNull LinearLayout upperSectionLayout) {
    this.root = root;
    this.rootLayout = rootLayout;
    this.title = title;
    this.scrollView = scrollView;
    this.userDiamond1 = userDiamond1;
    this.userDiamond10 = userDiamond10;
    this.userDiamond2 = userDiamond2;
    this.userDiamond3 = userDiamond3;
    this.userDiamond4 = userDiamond4;
    this.userDiamond5 = userDiamond5;
    this.userDiamond6 = userDiamond6;
    this.userDiamond7 = userDiamond7;
    this.userDiamond8 = userDiamond8;
    this.userDiamond9 = userDiamond9;
    this.userName1 = userName1;
    this.userName10 = userName10;
    this.userName2 = userName2;
    this.userName3 = userName3;
    this.userName4 = userName4;
    this.userName5 = userName5;
    this.userName6 = userName6;
    this.userName7 = userName7;
    this.userName8 = userName8;
    this.userName9 = userName9;
    this.userPhoto1 = userPhoto1;
    this.userPhoto10 = userPhoto10;
    this.userPhoto2 = userPhoto2;
    this.userPhoto3 = userPhoto3;
    this.userPhoto4 = userPhoto4;
    this.userPhoto5 = userPhoto5;
    this.userPhoto6 = userPhoto6;
    this.userPhoto7 = userPhoto7;
    this.userPhoto8 = userPhoto8;
    this.userPhoto9 = userPhoto9;
    this.upperSectionLayout = upperSectionLayout;
  }

  /**
   * Returns the RelativeLayout given as root, which is the inflated layout or the view the caller
   * passed to bind.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  /**
   * Inflates without a parent and without attaching. The caller is responsible for placing the
   * returned root in a hierarchy.
   */
  @NonNull
  public static TopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must not be null, since addView is called on it.
   */
  @NonNull
  public static TopBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent is given only so the inflater can create layout parameters. Attaching is done
    // separately just below, so the root is never added twice.
    View root = inflater.inflate(R.layout.activity_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the attach, so a missing child throws while the root is already in parent.
    return bind(root);
  }

  /**
   * Casting the root and the typed results of findChildViewById can throw ClassCastException when
   * the layout uses a different view type than the field.
   */
  @NonNull
  public static TopBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one is reported by its resource name.

    int id;

    // Each failed lookup breaks here with id still set to the id just tried, so the code after the
    // block can name that view.
    missingId: {

      // The root is used as rootLayout directly. Casting before any lookup makes a
      // non-RelativeLayout root fail first.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      // id must be assigned before each lookup. Otherwise the error after the block would name the
      // previous view instead of the missing one.
      id = R.id.baslik;

      TextView title = ViewBindings.findChildViewById(rootView, id);

      if (title == null) {

        break missingId;

      }

      id = R.id.scrollView1;

      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);

      if (scrollView == null) {

        break missingId;

      }

      id = R.id.userdiamond1;

      TextView userDiamond1 = ViewBindings.findChildViewById(rootView, id);

      if (userDiamond1 == null) {

        break missingId;

      }

      // Slot 10 is looked up between slots 1 and 2. With userdiamond10 and userdiamond5 both
      // absent, the message names userdiamond10.
      id = R.id.userdiamond10;

      TextView userDiamond10 = ViewBindings.findChildViewById(rootView, id);

      if (userDiamond10 == null) {

        break missingId;

      }

      id = R.id.userdiamond2;

      TextView userDiamond2 = ViewBindings.findChildViewById(rootView, id);

      if (userDiamond2 == null) {

        break missingId;

      }

      id = R.id.userdiamond3;

      TextView userDiamond3 = ViewBindings.findChildViewById(rootView, id);

      if (userDiamond3 == null) {

        break missingId;

      }

      id = R.id.userdiamond4;

      TextView userDiamond4 = ViewBindings.findChildViewById(rootView, id);

      if (userDiamond4 == null) {

        break missingId;

      }

      id = R.id.userdiamond5;

      TextView userDiamond5 = ViewBindings.findChildViewById(rootView, id);

      if (userDiamond5 == null) {

        break missingId;

      }

      id = R.id.userdiamond6;

      TextView userDiamond6 = ViewBindings.findChildViewById(rootView, id);

      if (userDiamond6 == null) {

        break missingId;

      }

      id = R.id.userdiamond7;

      TextView userDiamond7 = ViewBindings.findChildViewById(rootView, id);

      if (userDiamond7 == null) {

        break missingId;

      }

      id = R.id.userdiamond8;

      TextView userDiamond8 = ViewBindings.findChildViewById(rootView, id);

      if (userDiamond8 == null) {

        break missingId;

      }

      id = R.id.userdiamond9;

      TextView userDiamond9 = ViewBindings.findChildViewById(rootView, id);

      if (userDiamond9 == null) {

        break missingId;

      }

      id = R.id.username1;

      TextView userName1 = ViewBindings.findChildViewById(rootView, id);

      if (userName1 == null) {

        break missingId;

      }

      id = R.id.username10;

      TextView userName10 = ViewBindings.findChildViewById(rootView, id);

      if (userName10 == null) {

        break missingId;

      }

      id = R.id.username2;

      TextView userName2 = ViewBindings.findChildViewById(rootView, id);

      if (userName2 == null) {

        break missingId;

      }

      id = R.id.username3;

      TextView userName3 = ViewBindings.findChildViewById(rootView, id);

      if (userName3 == null) {

        break missingId;

      }

      id = R.id.username4;

      TextView userName4 = ViewBindings.findChildViewById(rootView, id);

      if (userName4 == null) {

        break missingId;

      }

      id = R.id.username5;

      TextView userName5 = ViewBindings.findChildViewById(rootView, id);

      if (userName5 == null) {

        break missingId;

      }

      id = R.id.username6;

      TextView userName6 = ViewBindings.findChildViewById(rootView, id);

      if (userName6 == null) {

        break missingId;

      }

      id = R.id.username7;

      TextView userName7 = ViewBindings.findChildViewById(rootView, id);

      if (userName7 == null) {

        break missingId;

      }

      id = R.id.username8;

      TextView userName8 = ViewBindings.findChildViewById(rootView, id);

      if (userName8 == null) {

        break missingId;

      }

      id = R.id.username9;

      TextView userName9 = ViewBindings.findChildViewById(rootView, id);

      if (userName9 == null) {

        break missingId;

      }

      id = R.id.userphoto1;

      ImageView userPhoto1 = ViewBindings.findChildViewById(rootView, id);

      if (userPhoto1 == null) {

        break missingId;

      }

      id = R.id.userphoto10;

      ImageView userPhoto10 = ViewBindings.findChildViewById(rootView, id);

      if (userPhoto10 == null) {

        break missingId;

      }

      id = R.id.userphoto2;

      ImageView userPhoto2 = ViewBindings.findChildViewById(rootView, id);

      if (userPhoto2 == null) {

        break missingId;

      }

      id = R.id.userphoto3;

      ImageView userPhoto3 = ViewBindings.findChildViewById(rootView, id);

      if (userPhoto3 == null) {

        break missingId;

      }

      id = R.id.userphoto4;

      ImageView userPhoto4 = ViewBindings.findChildViewById(rootView, id);

      if (userPhoto4 == null) {

        break missingId;

      }

      id = R.id.userphoto5;

      ImageView userPhoto5 = ViewBindings.findChildViewById(rootView, id);

      if (userPhoto5 == null) {

        break missingId;

      }

      id = R.id.userphoto6;

      ImageView userPhoto6 = ViewBindings.findChildViewById(rootView, id);

      if (userPhoto6 == null) {

        break missingId;

      }

      id = R.id.userphoto7;

      ImageView userPhoto7 = ViewBindings.findChildViewById(rootView, id);

      if (userPhoto7 == null) {

        break missingId;

      }

      id = R.id.userphoto8;

      ImageView userPhoto8 = ViewBindings.findChildViewById(rootView, id);

      if (userPhoto8 == null) {

        break missingId;

      }

      id = R.id.userphoto9;

      ImageView userPhoto9 = ViewBindings.findChildViewById(rootView, id);

      if (userPhoto9 == null) {

        break missingId;

      }

      // Checked after all thirty slot views, so it is reported only when every slot view was
      // found.
      id = R.id.ustkisimlayout;

      LinearLayout upperSectionLayout = ViewBindings.findChildViewById(rootView, id);

      if (upperSectionLayout == null) {

        break missingId;

      }

      // rootView and rootLayout are the same object, passed as root and rootLayout.
      return new TopBinding((RelativeLayout) rootView, rootLayout, title, scrollView, userDiamond1,
          userDiamond10, userDiamond2, userDiamond3, userDiamond4, userDiamond5, userDiamond6,
          userDiamond7, userDiamond8, userDiamond9, userName1, userName10, userName2, userName3,
          userName4, userName5, userName6, userName7, userName8, userName9, userPhoto1, userPhoto10,
          userPhoto2, userPhoto3, userPhoto4, userPhoto5, userPhoto6, userPhoto7, userPhoto8,
          userPhoto9, upperSectionLayout);
    }
    // Runs only after a break, so id is the first id in lookup order with no view. getResourceName
    // gives a package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked exception: callers need not catch it, and a layout lacking any required id fails
    // on every bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
