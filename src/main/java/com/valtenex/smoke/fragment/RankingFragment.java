/*
 * Shows the user's place in a ranking fetched through RankApi, along with a list of counts per
 * degree. onViewCreated looks up the views, wires a refresh area that fetches again and a share
 * area, then fetches once. setView swaps the rank text for a progress indicator. The RankApi
 * callback then fills the texts, restores the text area and builds the list adapter. getInstance
 * hands out one instance kept in a static field.
 */
package com.valtenex.smoke.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valtenex.smoke.R;
import com.valtenex.smoke.adapter.RankAdapter;
import com.valtenex.smoke.lib.IntentFactory;
import com.valtenex.smoke.lib.StoicDegreeDetail;
import com.valtenex.smoke.lib.rank.RankApi;
import com.valtenex.smoke.lib.rank.RankDtoWrapper;

import java.util.ArrayList;
import java.util.List;

public class RankingFragment extends Fragment {
	/**
	 * Created on the first getInstance call and returned by every later one.
	 */
	private static RankingFragment rankingFragment = null;
	private View view;
	private Handler handler;
	private ListView listView;
	private TextView rankText;
	private TextView totalText;
	private TextView dateText;
	private TextView topText;
	
	public RankingFragment(){
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	public static RankingFragment getInstance(){
		if(rankingFragment == null){
			rankingFragment = new RankingFragment();
		}
		return rankingFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_ranking, container,false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.view = view;
		
		this.listView = (ListView) view.findViewById(R.id.rankingList);
		this.rankText = (TextView)view.findViewById(R.id.rank);
		this.totalText = (TextView)view.findViewById(R.id.total);
		this.dateText = (TextView)view.findViewById(R.id.date);
		this.topText = (TextView)view.findViewById(R.id.topText); 
		
		view.findViewById(R.id.refreshArea).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setView();
			}
		});
		
		view.findViewById(R.id.shareArea).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing is skipped while topText is empty; onSuccess is the only code here that
				// fills it.
				if(!topText.getText().toString().isEmpty()){
					IntentFactory.launchShare(getString(R.string.rank_tweet,
							rankText.getText(), totalText.getText(), topText.getText()) + 
							getString(R.string.board_share_footer), 
							getActivity());
				}
			}
		});
		setView();
	}
	
	private void setView(){
		showProgress(true);
		view.findViewById(R.id.progress).setVisibility(View.VISIBLE);
		
		RankApi.get(new RankApi.RankCallback() {
			@Override
			public void onSuccess(final RankDtoWrapper rank) {
				// The reply can arrive after the fragment is detached, when getString and
				// getActivity can no longer be used, so the result is then dropped.
				if(isAdded()){
					rankText.setText(getString(R.string.ranking, rank.getRank()));
					totalText.setText(getString(R.string.total, rank.getTotal()));
					dateText.setText(rank.getDate());
					// The cast to float comes before the division, so it is not integer division:
					// rank 12 of total 400 gives 12 / 400 * 100 = 3.0, shown as "3.00".
					topText.setText(getString(R.string.top,String.format("%.2f", (float)rank.getRank() / rank.getTotal() * 100)));
					showProgress(false);
					
					List<RankAdapter.RankDto> rankDtoList = new ArrayList<>();
					List<Integer> countList = rank.getCountList();
					// Each count is paired with the StoicDegreeDetail constant of the same
					// ordinal, so countList must not be longer than StoicDegreeDetail.values().
					for(int i = 0; i < countList.size(); i++){
						int count = countList.get(i);
						RankAdapter.RankDto dto = new RankAdapter.RankDto(
								count,
								getString(StoicDegreeDetail.values()[i].getTitle()));
						rankDtoList.add(dto);
					}
					
					RankAdapter adapter = new RankAdapter(
							getActivity(),
							R.layout.list_row_degree, 
							rankDtoList);
					listView.setAdapter(adapter);
				}
			}
		});
	}
	
	/**
	 * The two views are always set to opposite states; INVISIBLE keeps the rank area's layout
	 * space, so the screen does not jump.
	 */
	private void showProgress(boolean show){
		if(show){
			view.findViewById(R.id.progress).setVisibility(View.VISIBLE);
			view.findViewById(R.id.rankTextArea).setVisibility(View.INVISIBLE);
		}else{
			view.findViewById(R.id.progress).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.rankTextArea).setVisibility(View.VISIBLE);
		}
	}
}
