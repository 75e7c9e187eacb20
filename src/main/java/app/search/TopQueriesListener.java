/*
 * Callback that renders a top-queries response into the open dialog.
 */
package app.search;

import com.dallarel.MainActivity;
import com.dallarel.model.TopQueriesResponse;

public interface TopQueriesListener {

	void showTopQueries(TopQueriesResponse response, MainActivity activity);

}
