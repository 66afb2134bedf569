/*
 * Adapts the history groups to an ExpandableListView: each group row shows month and year with an
 * arrow image that follows the expanded state, and each child row shows the day, the amount drunk
 * with its unit, and a coloured bar. The bar's width is the amount drunk as a share of the goal,
 * scaled to the width passed in, and a trophy appears only when the goal is met. The bar height is
 * cached in SharedPreferences under "layoutHeight" and refreshed from the row's measured height
 * once rows have been laid out. The group list is held by reference from the caller.
 */
package com.pelsavik.beberagua;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class MyExpandableListAdapter extends BaseExpandableListAdapter{
	private Activity contexto;
	private ArrayList<ElementosGroupExpandableListHistorico> group;
	/**
	 * Full bar width in pixels for a day whose goal is met; partial days get a proportional share.
	 */
	private int largura;
	
	/**
	 * Holds the container of the most recently bound child row; its measured height feeds the
	 * cached bar height.
	 */
	private RelativeLayout rl;
	private RelativeLayout rl2;
	private int height, width;
	private int larguraTela;
	
	/**
	 * SharedPreferences file used for the cached bar height.
	 */
	private final String PREFERENCES = "com.pelsavik.beberagua";
	private final String HISTORIC_LAYOUT_WIDTH = "largura do trecho a preencher";
	private final String HISTORIC_LAYOUT_HEIGHT_WITHOUT_TROPHY = "altura do trecho a preencher sem trofeu";
	private final String HISTORIC_LAYOUT_HEIGHT_WITH_TROPHY = "altura do trecho a preencher com trofeu";
	
	public MyExpandableListAdapter(Activity contexto, ArrayList<ElementosGroupExpandableListHistorico> group, int largura){
		this.contexto = contexto;
		this.group = group;
		this.largura = largura;
		
		Display display = contexto.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		larguraTela = size.x;
	}
	
	public int getGroupCount() {
		return group.size();
	}

	public int getChildrenCount(int groupPosition) {
		return group.get(groupPosition).getChildren().size();
	}

	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return group.get(groupPosition).getChildren().get(childPosition);
	}

	/**
	 * Ids are just positions; child ids restart at 0 in every group.
	 */
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return true;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {		
		ElementosGroupExpandableListHistorico gp = (ElementosGroupExpandableListHistorico) getGroup(groupPosition);
	    // Inflates only when the list offers no recycled view, then rebinds every field so a
	    // recycled row never shows stale text.
	    if(convertView == null) {
	        LayoutInflater inf = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = inf.inflate(R.layout.conteudo_elemento_lista_historico, null);
	    }
	 
	    TextView mesEAno = (TextView) convertView.findViewById(R.id.mes_e_ano_historico);
	    ImageView seta = (ImageView) convertView.findViewById(R.id.seta_mes);
	    
	    // Joins month, the R.string.de separator and year with single spaces.
	    mesEAno.setText(gp.getMes()+" "+contexto.getResources().getString(R.string.de)+" "+gp.getAno());
	     
	    // Both branches set the image because the view may be recycled from a group in the other
	    // state.
	    if(isExpanded){
	    	seta.setImageResource(R.drawable.lista_meses);
	     }else{
	    	 seta.setImageResource(R.drawable.seta);
	     }
	    
	    return convertView;
	}

	public View getChildView(int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
		ElementosChildExpandableListHistorico child = (ElementosChildExpandableListHistorico) getChild(groupPosition, childPosition);
		
		LayoutInflater inflater = contexto.getLayoutInflater();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lista_dias_mes_antiga, null);
		}
		
		rl = (RelativeLayout) convertView.findViewById(R.id.cont_el_exp_li_vi);
		RelativeLayout cor = (RelativeLayout) convertView.findViewById(R.id.colocaracao_qtde_agua_bebida);
		TextView dias = (TextView) convertView.findViewById(R.id.dia_x);
		ImageView trofeu = (ImageView) convertView.findViewById(R.id.trofeu_diaria_completa);
		TextView qtdeAguaBebida = (TextView) convertView.findViewById(R.id.qtde_agua_bebida_no_dia);
		
		dias.setText(contexto.getResources().getString(R.string.dia)+" "+child.getDia());
		qtdeAguaBebida.setText(String.valueOf(child.getqtdeBebida())+" "+child.getMedidorAgua());
		
		// Bar height comes from the preference, in pixels. With nothing stored (0), it is
		// estimated as the trophy image's intrinsic height plus 10 dp rounded up, and saved. Once
		// a value exists, the row container's measured height replaces it whenever that is
		// nonzero; a freshly inflated row has not been measured yet and reports 0, so the stored
		// value is kept.
		SharedPreferences shared = contexto.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		int altura = shared.getInt("layoutHeight", 0); //return the height in pixel
		int temp = 0;
		int space, spaceHeight;
		
		if (altura == 0){
			Drawable draw = contexto.getResources().getDrawable(R.drawable.trofeu_historico);
			altura = draw.getIntrinsicHeight() + (int) Math.ceil(GetPixelsFromDip(10));
			System.out.println("Altura: "+altura);
			
			SharedPreferences.Editor editor = shared.edit();
			editor.putInt("layoutHeight", altura);
			editor.commit();
		}else{
			temp = rl.getMeasuredHeight();
			
			if(temp != 0){
				altura = temp;
				
	            SharedPreferences.Editor editor = shared.edit();
	            editor.putInt("layoutHeight", altura);
	            editor.commit();
			}
		}
		
		// Goal not yet met: the trophy stays in the layout but invisible, 1 pixel wide with its
		// image height and margins, so the row keeps the trophy's vertical space.
		if(child.getqtdeBebida() < child.getQtdeAgua()){
			trofeu.setVisibility(ImageView.INVISIBLE);
			Drawable draw = contexto.getResources().getDrawable(R.drawable.trofeu_historico);
			
			RelativeLayout.LayoutParams trofeuParams = new RelativeLayout.LayoutParams(1, draw.getIntrinsicHeight());
			//parameters are: int left, int top, int right, int bottom
			trofeuParams.setMargins(0, (int) Math.ceil(GetPixelsFromDip(5)), (int) Math.ceil(GetPixelsFromDip(10)), (int) Math.ceil(GetPixelsFromDip(10)));
			trofeuParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			
			trofeu.setLayoutParams(trofeuParams);
			trofeu.setImageDrawable(contexto.getResources().getDrawable(R.drawable.trofeu_historico));
			
			// Bar share of the full width, rounded down: 1000 drunk of a 2000 goal with largura
			// 680 gives floor(1000 * 680 / 2000) = 340 pixels.
			space = (int) Math.floor((double) (child.getqtdeBebida() * largura)/child.getQtdeAgua());
			spaceHeight = altura;
		}else{
			// Goal met, including amounts above the goal: the bar is capped at the full width.
			trofeu.setVisibility(ImageView.VISIBLE);
			// A recycled row may hold an unfinished day's 1-pixel trophy; it gets the layout's size back
			RelativeLayout.LayoutParams trofeuParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			trofeuParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			trofeu.setLayoutParams(trofeuParams);
			space = largura;
			spaceHeight = altura;
			
		}
		
		System.out.println(space);
		System.out.println(spaceHeight);
		// Both branches have set space and spaceHeight, so the bar is resized on every bind and a
		// recycled row never keeps a previous day's size.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(space, spaceHeight);
		cor.setLayoutParams(lp);
		
		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
    /**
     * Same dp-to-pixel formula as in HistoricoActivity, reading the density from the activity's
     * resources; the result keeps the +0.5 and callers apply Math.ceil, so 10 dp at density 1.5
     * becomes 16.
     */
    public float GetPixelsFromDip(int dips)
    {
            // Get the screen's density scale
            final float scale = contexto.getResources().getDisplayMetrics().density;
            // Convert the dps to pixels, based on density scale
            return  dips * scale + 0.5f;
    }
}
