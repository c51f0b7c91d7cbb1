/*
 * Shows a pull-to-refresh list of board posts and lets the user write posts, reply to a post, vote
 * on it, share it or close the menu. fetchData asks ApiRequest for the current page and order, and
 * its callback swaps the progress bar for the list and installs a fresh BoardAdapter. The fields
 * page and orderNewFlg shape each request, and fetchedBoards keeps the last fetched list, which
 * sendIncRequest edits in place for instant vote counts. onViewCreated must look up the views and
 * create boardPref before wiring listeners or fetching, since every later step uses them.
 */
package com.valtenex.smoke.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.valtenex.smoke.R;
import com.valtenex.smoke.adapter.BoardAdapter;
import com.valtenex.smoke.lib.BoardPref;
import com.valtenex.smoke.lib.IntentFactory;
import com.valtenex.smoke.lib.board.ApiRequest;
import com.valtenex.smoke.lib.board.BoardDto;
import com.valtenex.smoke.view.BoardDialog;
import com.markupartist.android.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class BoardFragment extends Fragment {
    /**
     * Single shared instance that getInstance creates on first call and returns on every later
     * call.
     */
    private static BoardFragment boardFragment;
    /**
     * Sent as the page number on every fetch; nothing here changes it, so each request asks for
     * page 1.
     */
    private int page = 1;
    /**
     * True asks for newest first and false for highest first; the radio group sets it and
     * fetchData reads it.
     */
    private boolean orderNewFlg = true;
    private View view;
    private ProgressBar progress;
    private PullToRefreshListView listView;
    private BoardAdapter adapter;
    private BoardPref boardPref;
    /**
     * Starts empty and is replaced by each fetch result; sendIncRequest writes the voted post back
     * into it and passes it to the adapter.
     */
    private List<BoardDto> fetchedBoards = new ArrayList<>();

    public static BoardFragment getInstance() {
        if (boardFragment == null) {
            boardFragment = new BoardFragment();
        }
        return boardFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_board, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        // listView and progress must be found before showProgress or any listener setup touches
        // them.
        listView = (PullToRefreshListView) view.findViewById(R.id.board_list);
        progress = (ProgressBar) view.findViewById(R.id.progress);
        boardPref = new BoardPref(getActivity());

        EditText tempEdit = (EditText) view.findViewById(R.id.temp_edit_text);
        setEditTextListener(tempEdit);
        setListViewListener();
        // Reads this.view, so the assignment at the top of this method must run first.
        setRadioButtonListener();

        // Hides the list behind the progress bar until the fetch callback calls
        // showProgress(false).
        showProgress(true);
        fetchData();
    }

    private void fetchData() {
        // Each reply builds a new adapter over the returned list instead of updating the old one,
        // so the list always shows just the latest page.
        ApiRequest.postsIndex(page, orderNewFlg, new ApiRequest.PostFetchedListener() {
            @Override
            public void onFetched(List<BoardDto> boardDtoList) {
                showProgress(false);
                // The reply can arrive after the fragment is detached; getActivity is then null
                // and the list is left untouched.
                if (null != getActivity()) {
                    fetchedBoards = boardDtoList;
                    adapter = new BoardAdapter(getActivity(), R.layout.list_row_board, boardDtoList);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // Ends the pull header's spin after a pull; after the other fetch paths it is
                    // called anyway.
                    listView.onRefreshComplete();
                }
            }
        });
    }

    private void setEditTextListener(EditText tempEdit) {
        tempEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the placeholder field opens an empty post dialog; replies reuse the same
                // dialog with text filled in.
                showPostDialog("");
            }
        });
    }

    /**
     * text is the starting content of the dialog; the submitted content is posted, and success
     * reloads the list behind the progress bar so the new post appears.
     */
    private void showPostDialog(String text) {
        BoardDialog dialog = new BoardDialog(getActivity(), new BoardDialog.OnPostedSetListener() {
            @Override
            public void onSet(String content) {
                ApiRequest.postsPost(content, new ApiRequest.PostListener() {
                    @Override
                    public void onSuccess() {
                        // The reply may come after the user has left; then there is no screen to tell.
                        if (null != getActivity()) {
                            Toast.makeText(getActivity(), getString(R.string.twitter_auth_success), Toast.LENGTH_LONG).show();
                            showProgress(true);
                            fetchData();
                        }
                    }

                    @Override
                    public void onFailed() {
                        if (null != getActivity()) {
                            Toast.makeText(getActivity(), getString(R.string.twitter_auth_failed), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        dialog.show(text);
    }

    private void setListViewListener() {
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Does not call showProgress, so the list stays visible while the pull header
                // spins.
                fetchData();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                final BoardDto boardDto = (BoardDto) adapterView.getItemAtPosition(position);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                CharSequence[] items = {
                        getString(R.string.reply), getString(R.string.good), getString(R.string.bad),
                        getString(R.string.share), getString(R.string.close)
                };
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // which is the index into items: 0 reply, 1 good, 2 bad, 3 share, 4 close.
                        switch (which) {
                            case 0:
                                // Fills the reply dialog with ">> ", the post's formatted id and a
                                // line break, so the user types below the quote.
                                showPostDialog(">> " + boardDto.getFormatId() + "\n");
                                break;
                            case 1:
                                sendIncRequest(boardDto, "/like", position);
                                break;
                            case 2:
                                sendIncRequest(boardDto, "/violation", position);
                                break;
                            case 3:
                                String msg = "";
                                if (boardDto != null) {
                                    // The shared text is the post content followed by the share
                                    // footer string.
                                    msg = (new StringBuffer(boardDto.getContent())).append(getActivity().getString(R.string.board_share_footer)).toString();
                                }
                                IntentFactory.launchShare(msg, getActivity());
                                break;
                            case 4:
                                dialogInterface.dismiss();
                                break;
                        }
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * A post's id is its key in boardPref, set to true once the server accepts a vote, so a post
     * takes one vote in total, good or bad. The count is raised locally before the request, so a
     * like count of 4 shows 5 at once; if the request fails, the raised count stays on screen and
     * no flag is stored, so the user can vote again.
     */
    private void sendIncRequest(final BoardDto boardDto, String category, final int position) {
        if (boardPref.getBool(boardDto.getId(), false)) {
            Toast.makeText(getActivity(), getString(R.string.validate_inc), Toast.LENGTH_SHORT).show();
        } else {
            if (category.equals("/like")) {
                boardDto.setLike(boardDto.getLike() + 1);
            } else if (category.equals("/violation")) {
                boardDto.setViolation(boardDto.getViolation() + 1);
            }
            // The list has a pull-to-refresh header row, so positions are shifted by one
            fetchedBoards.set(position - 1, boardDto);
            adapter.updateData(fetchedBoards);
            adapter.notifyDataSetChanged();
            // The request path is the post id followed by the category, for example 42 then /like.
            ApiRequest.postInc(boardDto, "http://board.example/posts/" + boardDto.getId() + category, new ApiRequest.PostListener() {
                @Override
                public void onSuccess() {
                    // The flag is stored only after the server accepts, which is what blocks a
                    // second vote.
                    boardPref.putBool(boardDto.getId(), true);
                }

                @Override
                public void onFailed() {
                    if (null != getActivity()) {
                        Toast.makeText(getActivity(), getString(R.string.twitter_auth_failed), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    private void setRadioButtonListener() {
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.order_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unknown id leaves orderNewFlg unchanged, but the list is still reloaded.
                switch (checkedId) {
                    case R.id.order_new:
                        orderNewFlg = true;
                        break;
                    case R.id.order_high:
                        orderNewFlg = false;
                        break;
                }
                showProgress(true);
                fetchData();
            }
        });
    }

    /**
     * Shows only one of the progress bar and the list at a time.
     */
    private void showProgress(boolean show) {
        if (show) {
            progress.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            progress.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }
}
