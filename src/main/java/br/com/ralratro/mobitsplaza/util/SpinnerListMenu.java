/*
 * Adapts a list of ItemMenu entries for a Spinner. getView builds the closed row and
 * getDropDownView builds each open row. Both reuse a recycled view through the holder stored in
 * its tag, set the area name, and can swap the text's left drawable for the item's icon. The
 * context supplies the inflater and the icon resources.
 */
package br.com.ralratro.mobitsplaza.util;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.R;

import java.util.List;

/**
 * Adapter para lista dos temas no {@link Spinner} item_menu_celula.xml
 *
 */
public class SpinnerListMenu extends BaseAdapter implements SpinnerAdapter
{
   private Context context;
   private List<ItemMenu> listaItens;
   private LayoutInflater inflater;

   public SpinnerListMenu(Context mContext, List<ItemMenu> listaMenus)
   {
      this.context = mContext;
      this.listaItens = listaMenus;
      // The inflater is fetched once here and reused for every row.
      inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   }

   @Override
   public int getCount()
   {
      return listaItens.size();
   }

   @Override
   public ItemMenu getItem(int postion)
   {
      return listaItens.get(postion);
   }

   @Override
   public long getItemId(int arg0)
   {
      // Every position reports id 0.
      return 0;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent)
   {
      ViewHolder viewHolder;

      // A recycled view without a tag gets inflated again, so the cast below always finds a
      // holder.
      if (convertView == null || convertView.getTag() == null)
      {
         // Inflated with no parent, so the root's layout params from XML are not applied.
         convertView = inflater.inflate(R.layout.item_menu_celula, null);
         viewHolder = new ViewHolder(convertView);
         convertView.setTag(viewHolder);
      }
      else
      {
         viewHolder = (ViewHolder) convertView.getTag();
      }

      ItemMenu area = getItem(position);

      viewHolder.texto.setText(area.getNomeDaArea());
      
      // A resource of 0 means no icon, and the current drawable is left as it is.
      if (area.getIconeMenuFechadoResource() != 0)
      {
         // Relies on the layout's text1 already having a left drawable; its bounds size the new
         // icon, because setCompoundDrawables does not size it.
         Rect bounds = viewHolder.texto.getCompoundDrawables()[0].getBounds();
         Drawable icone = context.getResources().getDrawable(area.getIconeMenuFechadoResource());
         icone.setBounds(bounds);

         viewHolder.texto.setCompoundDrawables(icone, null, null, null);
      }

      return convertView;
   }

   @Override
   public boolean isEmpty()
   {
      return listaItens.size() == 0;
   }

   @Override
   public View getDropDownView(int position, View convertView, ViewGroup parent)
   {
      ViewHolderDD viewHolder;
      if (convertView == null || convertView.getTag() == null)
      {
         // Unlike getView, the parent is passed with attach false, so its layout params apply but
         // the row is not added here.
         convertView = inflater.inflate(R.layout.item_menu_dropdown_celula, parent, false);
         viewHolder = new ViewHolderDD(convertView);
         convertView.setTag(viewHolder);
      }
      else
      {
         viewHolder = (ViewHolderDD) convertView.getTag();
      }

      ItemMenu area = getItem(position);

      viewHolder.texto.setText(area.getNomeDaArea());
      // Same icon swap as getView, but uses the open-menu icon resource.
      if (area.getIconeMenuAbertoResource() != 0)
      {
         Rect bounds = viewHolder.texto.getCompoundDrawables()[0].getBounds();
         Drawable icone = context.getResources().getDrawable(area.getIconeMenuAbertoResource());
         icone.setBounds(bounds);

         viewHolder.texto.setCompoundDrawables(icone, null, null, null);
      }

      return convertView;
   }

   /**
    * ViewHolder para as celulas do {@link Spinner}
    *
    */
   private class ViewHolder
   {
      TextView texto;

      public ViewHolder(View parent)
      {
         // Both holders expect the row layout to contain a TextView with id android.R.id.text1.
         this.texto = (TextView) parent.findViewById(android.R.id.text1);
      }
   }

   /**
    * ViewHolder para as celulas aberta do {@link Spinner}
    *
    */
   private class ViewHolderDD
   {
      TextView texto;

      public ViewHolderDD(View parent)
      {
         this.texto = (TextView) parent.findViewById(android.R.id.text1);
      }
   }

}
