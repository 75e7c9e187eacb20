/*
 * Builds the fixed list of seven upgrade cards, each pairing a card drawable with a localized
 * feature text read from the activity's resources, in the order they are added.
 */
package app.gallery;

import com.dallarel.MainActivity;
import com.dallarel.R;
import com.dallarel.model.ProCard;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides pro cards.
 */
public class ProCardsProvider {

    /**
     * A new list is built on each call; the capacity of five is only a sizing hint, so the later
     * adds grow it.
     */
    public List<ProCard> buildProCards(final MainActivity act) {
        final List<ProCard> proCards = new ArrayList<>(5);
        proCards.add(new ProCard(R.drawable.card_1, act.getResources().getString(R.string.pro_no_ads)));
        proCards.add(new ProCard(R.drawable.card_2, act.getResources().getString(R.string.pro_no_banner)));
        proCards.add(new ProCard(R.drawable.card_3, act.getResources().getString(R.string.pro_watermarks)));
        proCards.add(new ProCard(R.drawable.card_4, act.getResources().getString(R.string.pro_layers)));
        proCards.add(new ProCard(R.drawable.card_5, act.getResources().getString(R.string.pro_unlimited_web_search)));
        proCards.add(new ProCard(R.drawable.card_6, act.getResources().getString(R.string.intro_stickers)));
        proCards.add(new ProCard(R.drawable.card_7, act.getResources().getString(R.string.app_pro_unlimited)));
        return proCards;
    }
}
