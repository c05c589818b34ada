package com.soltador.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.soltador.common.R;

/**
 * Form made of card fragments, each added under its class name as tag when the form is first created.
 */
public abstract class CardsFragment extends FontHandlingFragment {

    protected abstract void addCards();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            addCards();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_machine_cards, container, false);
    }

    /**
     * Adds the cards, in order, each under its class name as tag.
     */
    protected void addCardFragments(Fragment... cards) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (Fragment card : cards) {
            transaction.add(R.id.cards, card, card.getClass().getSimpleName());
        }
        transaction.commitNow();
    }

    protected Fragment getCard(Class<? extends Fragment> cardClass) {
        return getChildFragmentManager().findFragmentByTag(cardClass.getSimpleName());
    }
}
