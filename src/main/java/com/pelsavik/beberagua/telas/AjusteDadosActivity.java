/*
 * Hosts the settings screen. It shows a general settings fragment in one container and stacks
 * further fragments over it through addFragment. Those added fragments are tracked in list, in
 * step with the fragment back stack. On back press, a top fragment that implements Savable must
 * save successfully before it is removed. The list is written to and restored from the instance
 * state bundle, and the lifecycle hooks forward start and stop to Batch and report resume and
 * pause to the application.
 */
package com.pelsavik.beberagua.telas;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.pelsavik.beberagua.BeberAguaApplication;
import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.telas.ajustes.AjusterGeralFragment;
import com.pelsavik.beberagua.telas.wizard.Savable;
import com.batch.android.Batch;
import com.batch.android.BatchUnlockListener;

import java.util.ArrayList;
import java.util.List;

import list.ActivityBack;

public class AjusteDadosActivity extends ActivityBack implements BatchUnlockListener {
    /**
     * Holds only the fragments pushed by addFragment, in push order; the initial general fragment
     * is never added to it.
     */
    List<Fragment> list = new ArrayList<>();
    private String horario;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_berber_agua);

        getSupportActionBar().setTitle(R.string.botao_beber_agua);


        Fragment fragment = new AjusterGeralFragment();


        // The first fragment is placed only on a fresh start, because after recreation the
        // fragment manager restores the fragments it shows.
        if(savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.layout2icon, fragment).commit();
        else
            // After recreation the list is rebuilt from the fragments kept on the back stack.
            for(int i = 0; savedInstanceState.containsKey("pilha" + i); i++)
                list.add(getSupportFragmentManager().getFragment(savedInstanceState, "pilha" + i));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each tracked fragment is stored under "pilha" plus its index, so onCreate can read them
        // back with consecutive keys from 0.
        for(int i = 0; i < list.size(); i++)
            getSupportFragmentManager().putFragment(outState, "pilha" + i, list.get(i));
    }

    public void addFragment(Fragment frag) {
        // A null fragment is ignored, so neither the list nor the back stack changes.
        if(frag == null)
            return;
        this.list.add(frag);
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.in,R.anim.slide_in_left,R.anim.slide_in_right,R.anim.out)
                .replace(R.id.layout2icon, frag).addToBackStack("pilha").commit();
    }

    @Override
    public void onBackPressed() {
        int n =this.list.size();
        if(n >0) {
            Fragment fragment = this.list.get(n-1);
            if(fragment instanceof Savable){
                // When save returns false, the method returns without calling super, so the
                // fragment stays shown and stays in the list.
                if(!((Savable) fragment).save(this)) {
                    return;
                } else{
                    this.list.remove(n-1);
                }
            } else {
                this.list.remove(n-1);
            }
        }
        // The superclass pops the back stack, or leaves the screen when nothing was pushed.
        super.onBackPressed();
    }

    /**
     * Zero-pads both parts to two digits: (9, 5) gives "09:05" and (14, 30) gives "14:30". Values
     * are not range-checked.
     */
    public String horarios(int hour, int minute){
        String resposta;
        if(hour<10)
            resposta = "0"+String.valueOf(hour);
        else resposta = String.valueOf(hour);

        if(minute<10)
            resposta += ":0"+String.valueOf(minute);
        else resposta += ":"+String.valueOf(minute);
        return resposta;
    }
    @Override
    public void onStart() {
        super.onStart();
        // The unlock listener is registered before Batch.onStart, and Batch.onStop runs before the
        // superclass call in onStop.
        Batch.Unlock.setUnlockListener(this);
        Batch.onStart(this);
    }

    @Override
    public void onStop() {
        Batch.onStop( this );
        super.onStop();
    }


    @Override
    public void onResume() {
        super.onResume();
        BeberAguaApplication.activityResumed();
    }

    @Override
    public void onPause() {
        super.onPause();
        BeberAguaApplication.activityPaused();

    }
}
