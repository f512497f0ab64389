/*
 * Dialog that lists menu options in a vertical RecyclerView and reports the tapped one to a
 * MenuItemListener. newInstance stores the listener and the item list in a PickerViewModel held by
 * the activity's ViewModelStore, and createView fetches the same view model to read them back, so
 * both calls must use the same activity. Each item is cast to MenuItemFactory, and CommonMenuItems
 * entries appear as dividers. Tapping any other row calls the listener and closes the dialog.
 */
package app.dialog;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseActivity;

import app.util.ListUtil;

import app.menu.CommonMenuItems;
import app.menu.MenuItemFactory;
import app.menu.MenuPopupBase.MenuItemListener;

import java.util.List;

import media.album.photo.gallery.R;

import app.base.BaseDialog;

public class OptionPickerDialog extends BaseDialog {
  private BaseActivity activity;
  public MenuItemListener listener;
  public List items;

  private OptionPickerDialog(BaseActivity base) {
    super(base);
    this.activity = base;
  }

  /**
   * The dialog gets no listener or items here; they reach it only through the view model when
   * createView runs.
   */
  public static OptionPickerDialog newInstance(
      BaseActivity fragment, MenuItemListener listener, List items) {
    ViewModelProvider.AndroidViewModelFactory viewModelFactory =
        ViewModelProvider.AndroidViewModelFactory.getInstance(fragment.getApplication());
    PickerViewModel viewModel =
        new ViewModelProvider(fragment.getViewModelStore(), viewModelFactory)
            .get(PickerViewModel.class);
    viewModel.setListener(listener);
    viewModel.setItems(items);
    OptionPickerDialog dialog = new OptionPickerDialog(fragment);
    return dialog;
  }

  @Override
  protected int getGravity() {
    return 88;
  }

  @Override
  protected View createView() {
    ViewModelProvider.AndroidViewModelFactory viewModelFactory =
        ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
    PickerViewModel viewModel =
        new ViewModelProvider(activity.getViewModelStore(), viewModelFactory)
            .get(PickerViewModel.class);
    // These public fields are replaced by the view model's values each time the view is built.
    listener = viewModel.getListener();
    items = viewModel.getItems();

    View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_option_picker, null);
    RecyclerView recyclerView = contentView.findViewById(R.id.option_list_rv);
    recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    recyclerView.setAdapter(new OptionAdapter(LayoutInflater.from(context), items));
    return contentView;
  }

  /**
   * Keeps the listener and items as a ViewModel, so they stay in the activity's store across
   * configuration changes rather than living in the dialog.
   */
  public static class PickerViewModel extends ViewModel {
    private MenuItemListener listener;
    private List items;

    public MenuItemListener getListener() {
      return listener;
    }

    public List getItems() {
      return items;
    }

    public void setListener(MenuItemListener listener) {
      this.listener = listener;
    }

    public void setItems(List items) {
      this.items = items;
    }
  }

  class OptionAdapter extends RecyclerView.Adapter<OptionViewHolder> {
    private final LayoutInflater inflater;
    private final List items;

    public OptionAdapter(LayoutInflater inflater, List items) {
      this.inflater = inflater;
      this.items = items;
    }

    @Override
    public int getItemCount() {
      return ListUtil.getSize(items);
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
      // Every element of the list must be a MenuItemFactory, or this cast throws
      // ClassCastException.
      holder.bind((MenuItemFactory) items.get(position));
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new OptionViewHolder(
          inflater.inflate(R.layout.dialog_item_common_menu, parent, false));
    }
  }

  class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    protected final View container;
    protected final ImageView icon;
    protected final TextView label;
    protected final View divider;
    protected final ImageView secondaryIcon;
    protected MenuItemFactory item;

    public OptionViewHolder(View itemView) {
      super(itemView);
      container = itemView.findViewById(R.id.common_menu_item_root);
      icon = itemView.findViewById(R.id.common_menu_item_left_icon);
      secondaryIcon = itemView.findViewById(R.id.common_menu_item_right_icon);
      label = itemView.findViewById(R.id.common_menu_item_label);
      divider = itemView.findViewById(R.id.common_menu_item_divider);
      container.setOnClickListener(this);
    }

    public void bind(MenuItemFactory item) {
      this.item = item;
      // CommonMenuItems hide the clickable row and show only a disabled divider.
      if (item instanceof CommonMenuItems) {
        container.setVisibility(View.GONE);
        divider.setVisibility(View.VISIBLE);
        divider.setEnabled(false);
        return;
      }

      container.setVisibility(View.VISIBLE);
      divider.setVisibility(View.GONE);

      int leftIcon = item.getIconRes();
      int rightIcon = item.getSecondaryIconRes();

      // A resource id of 0 means no icon, and the image is cleared so that a recycled holder keeps
      // no old icon.
      if (leftIcon != 0) {
        icon.setImageResource(leftIcon);
      } else {
        icon.setImageDrawable(null);
      }
      if (rightIcon != 0) {
        secondaryIcon.setImageResource(rightIcon);
      } else {
        secondaryIcon.setImageDrawable(null);
      }

      String label = item.getText();
      int labelId = item.getTitleId();
      this.label.setVisibility(View.VISIBLE);
      // The label prefers the item's text, then its title resource id; with neither, the label is
      // hidden.
      if (!TextUtils.isEmpty(label)) {
        this.label.setText(label);
      } else if (labelId != 0) {
        this.label.setText(labelId);
      } else {
        this.label.setVisibility(View.GONE);
      }
    }

    @Override
    public void onClick(View v) {
      // Divider items do nothing on click.
      if (item instanceof CommonMenuItems) {
        return;
      }
      // The listener receives the item and null; the dialog closes whether or not a listener is
      // set.
      if (listener != null) {
        listener.onMenuItemClick(item, null);
      }
      dismiss();
    }
  }
}
