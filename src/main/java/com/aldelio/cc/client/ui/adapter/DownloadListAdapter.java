/*
 * Shows download entries as rows with a file-type icon, a caption, status text, a progress bar, a
 * percentage and the downloaded and total sizes. getView reuses recycled rows through their cached
 * holder, makes the counters visible again, then lets each result state set the bar and texts,
 * hiding them for failed or cancelled downloads. updateStatus refreshes one entry in place by
 * removing it and reinserting it at its old position.
 */
package com.aldelio.cc.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.DownloadStatus;
import com.aldelio.cc.client.util.MimeTypes;
import com.aldelio.cc.client.util.SizeUnit;
import com.aldelio.cc.client.util.StringUtils;

/**
 * @see android.widget.ArrayAdapter
 */
public class DownloadListAdapter extends ArrayListAdapter<DownloadStatus>
{
  private final LayoutInflater inflater;

  /**
   * コンストラクタ
   */
  public DownloadListAdapter(final Context context)
  {
    super(context, R.layout.download_list_item);

    // get the layout inflater service
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  /**
   * 表示する行を返す
   * @return 表示する行
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View view;
    ViewHolders.DownloadHolder holder;

    if (convertView == null)
    {
      // inflate item layout
      view = inflater.inflate(R.layout.download_list_item, parent, false);
      holder = new ViewHolders.DownloadHolder();

      // set view to holder
      holder.titleView = (TextView) view.findViewById(R.id.row_text);
      holder.subtitleView = (TextView) view.findViewById(R.id.row_text_bytes_numerator);
      holder.detailView = (TextView) view.findViewById(R.id.row_text_bytes_denominator);
      holder.percentView = (TextView) view.findViewById(R.id.row_text_percent);
      holder.statusView = (TextView) view.findViewById(R.id.row_text_status);
      holder.thumbnailView = (ImageView) view.findViewById(R.id.row_icon);
      holder.progressBar = (ProgressBar) view.findViewById(R.id.row_progress);
      
      // set holder to view
      view.setTag(holder);
    }
    else
    {
      // acquire holder from view
      view = convertView;
      holder = (ViewHolders.DownloadHolder) view.getTag();
    }

    // get data from data list
    DownloadStatus data = this.getItem(position);
    
    // The icon is chosen from the file extension, and the status text from the result's string
    // resource.
    holder.thumbnailView.setImageResource(MimeTypes.getIconForExtension(data.getExtension()));
    holder.titleView.setText(data.getCaption());
    holder.statusView.setText(data.getResult().getTextId());
    
    // a recycled row may have been hidden by a cancelled or failed download
    holder.percentView.setVisibility(View.VISIBLE);
    holder.subtitleView.setVisibility(View.VISIBLE);
    holder.detailView.setVisibility(View.VISIBLE);
    
    switch (data.getResult())
    {
      case WAIT:
      {
        // The bar is made visible in each state that shows it, because it is not reset above with
        // the texts; a failed or cancelled row may have hidden it.
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.progressBar.setIndeterminate(true);
        // Waiting items show an indeterminate bar and no byte counters, whatever the recycled row
        // held.
        holder.percentView.setText("0%");
        holder.subtitleView.setText("");
        holder.detailView.setText("");
        break;
      }
      case COMPLETED:
      {
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.progressBar.setIndeterminate(false);
        holder.progressBar.setProgress(data.getProgress());

        // Completed downloads show 100% as fixed text, while the bar still takes its value from
        // getProgress.
        holder.percentView.setText("100%");
        // The downloaded amount is formatted in the unit picked for the total size, so both
        // figures read in the same unit, with the total after a slash.
        holder.subtitleView.setText(StringUtils.formatSizeIn(data.getDownloadedSize(), SizeUnit.unitFor(data.getSize())));
        holder.detailView.setText("/" + StringUtils.formatSize(data.getSize()));

        break;
      }
      case DOWNLOADING:
      {
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.progressBar.setIndeterminate(false);
        holder.progressBar.setProgress(data.getProgress());

        // The percentage text is getProgress with % appended, so 42 shows "42%"; STOP fills the
        // same fields, so a stopped download keeps its last figures.
        holder.percentView.setText(data.getProgress() + "%");
        holder.subtitleView.setText(StringUtils.formatSizeIn(data.getDownloadedSize(), SizeUnit.unitFor(data.getSize())));
        holder.detailView.setText("/" + StringUtils.formatSize(data.getSize()));

        break;
      }
      case STOP:
      {
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.progressBar.setIndeterminate(false);
        holder.progressBar.setProgress(data.getProgress());

        holder.percentView.setText(data.getProgress() + "%");
        holder.subtitleView.setText(StringUtils.formatSizeIn(data.getDownloadedSize(), SizeUnit.unitFor(data.getSize())));
        holder.detailView.setText("/" + StringUtils.formatSize(data.getSize()));

        break;
      }
      case FAILED:
      case CANCEL:
      {
        // Failed and cancelled rows keep only the icon, caption and status; the texts hidden here
        // are left as they were, since nothing shows them.
        holder.progressBar.setVisibility(View.INVISIBLE);
        holder.percentView.setVisibility(View.INVISIBLE);
        holder.subtitleView.setVisibility(View.INVISIBLE);
        holder.detailView.setVisibility(View.INVISIBLE);
        break;
      }
      default:
      {
        break;
      }
    }
    
    return view;
  }

  /**
   * update download status
   * 
   * @param status
   *          the status to update
   */
  public void updateStatus(final DownloadStatus status)
  {
    // A negative position means the status is not listed, and the call does nothing.
    int position = this.getPosition(status);
    
    if (position >= 0)
    {
      // Reinserting the same object at its old index keeps the list order while the row is
      // refreshed.
      this.remove(status);
      this.insert(status, position);
    }
  }
}
