/*
 * RecyclerView adapter over ListItem rows in which each item's view type is also the layout
 * resource id to inflate. Holders hand binding to the item itself and report clicks, with position
 * and item, to an optional listener.
 */
package list;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter
{

	/**
	 * Stored as given with no copy; changes to the list need the matching notify calls.
	 */
	private List<ListItem> items;

	private LayoutInflater inflater;
	private OnItemClickListener listener;

	@Override
	public int getItemCount()
	{
		 return items.size();
	}

	@Override
	public int getItemViewType(int position)
	{
		 // This value must be a valid layout resource id, because createItemViewHolder inflates it
		 // directly.
		 return items.get(position).getViewType();
	}

	public void setOnItemClickListener(OnItemClickListener listener)
	{
		this.listener = listener;
	}

	public ItemAdapter(Context context, List<ListItem> items, OnItemClickListener listener)
	{
		this.items = items;
		this.listener = listener;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override  
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		bindViewHolder((ItemViewHolder) holder, position);
	}
	
	public void bindViewHolder(ItemViewHolder holder, int position)
	{
		holder.bind(items.get(position));
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
	{
		return createItemViewHolder(viewGroup, viewType);
	}
	
	// The view type is used as the layout resource to inflate
	public ItemViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType)
	{
		// attachToRoot is false because RecyclerView attaches the view itself.
		View v = inflater.inflate(viewType, viewGroup, false);
		return new ItemViewHolder(v);
	}

	public class ItemViewHolder extends RecyclerView.ViewHolder
	implements View.OnClickListener
	{

		private ListItem item;

		private View view;

		public ItemViewHolder(View view)
		{
			super(view);
			this.view = view;
			view.setOnClickListener(this);
		}

		public void bind(ListItem item)
		{
			// Keeps the bound item so that a click after recycling reports the row currently
			// shown.
			this.item = item;

			item.bindView(view);
		}

		@Override  
		public void onClick(View view)
		{
			// The listener may be null or replaced later through the setter, so it is checked on
			// every click.
			if(listener != null)
			{
				// getAdapterPosition returns NO_POSITION (-1) if the row was removed before the
				// next layout.
				listener.onItemClick(view, getAdapterPosition(), item);
			}
		}

	}
	
   public interface OnItemClickListener
   {
		   public abstract void onItemClick(View view, int position, ListItem item);
	}
}
