/*
 * Lists hardware key assignments, one row per key, with its description above the name of the
 * function it is bound to. The key list is handed to the superclass at construction. getView
 * inflates hard_key_list_item, or reuses a recycled row through the TitleHolder stored as its tag.
 */
package com.aldelio.cc.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.HardwareKeyMap.HardwareKey;

import java.util.List;

/**
 * ハードウェア設定のリストを表示するアダプタです
 */
public class HardwareKeyListAdapter extends ArrayListAdapter<HardwareKey>
{
  private final LayoutInflater inflater;
  
  /**
   * コンストラクタ
   */
  public HardwareKeyListAdapter(Context context, List<HardwareKey> objects)
  {
    // The list given here becomes the adapter's row data, so getItem reads keys from it by
    // position.
    super(context, R.layout.hard_key_list_item, objects);

    // レイアウトインフレータサービスを取得
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  /**
   * 表示する行を返します
   * 
   * @return 表示する行
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View view;
    ViewHolders.TitleHolder holder;

    // まだ行のクライアントビューが生成されていない場合
    if (convertView == null)
    {
      // 行のレイアウトからクライアントビューを生成
      view = inflater.inflate(R.layout.hard_key_list_item, parent, false);
      holder = new ViewHolders.TitleHolder();

      // 表示項目生成
      holder.titleView = (TextView) view.findViewById(R.id.row_text_top);
      holder.subtitleView = (TextView) view.findViewById(R.id.row_text_bottom);
      holder.iconView = (ImageView) view.findViewById(R.id.row_arrow);

      // 生成した表示項目を行に埋め込む
      view.setTag(holder);
    }
    // クライアントビューが生成済みの場合
    else
    {
      // 表示項目を再利用
      view = convertView;
      holder = (ViewHolders.TitleHolder) view.getTag();
    }

    // 行のインデックスから表示データを取得
    HardwareKey data = this.getItem(position);

    // 表示データをレイアウトに設定
    holder.titleView.setText(data.getDescription());
    // The function is shown through its string resource id, so the text follows the app's
    // localisation.
    holder.subtitleView.setText(data.getFunction().getTextId());
    
    return view;
  }
}
