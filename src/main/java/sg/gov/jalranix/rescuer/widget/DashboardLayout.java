package sg.gov.jalranix.rescuer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import sg.gov.jalranix.RescuerApp.R;

/**
 * Dashboard whose map area is sized to fill what the top images leave, overlapping part of the
 * bottom menu. The size is recomputed after every layout pass and applied when it changed.
 */
public class DashboardLayout  extends ConstraintLayout {

    private ConstraintLayout mainLayout,constraintLayoutMap;
    private ImageView topContentImage,topHeaderImage, bottomMenuImage;

    public DashboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);

    }

    private void initViews(Context context) {
        inflate(context, R.layout.dashboard_main_layout,this);
        mainLayout =  findViewById(R.id.constraintLayoutMain);
        topContentImage =  findViewById(R.id.imageViewTopContent);
        topHeaderImage =  findViewById(R.id.imageViewTopHeader);
        constraintLayoutMap =  findViewById(R.id.constraintLayoutMap);
        bottomMenuImage = findViewById(R.id.imageViewBottomMenu);
        ViewTreeObserver vto = bottomMenuImage.getViewTreeObserver();

        if (vto.isAlive()) {
            // View heights are zero until layout has run, so the map height is computed in the
            // global layout callback rather than in the constructor.
            vto.addOnGlobalLayoutListener(()->{
                adjustMapHeight();
            });
        }

    }

    //Map height is the main height minus the top images and 65% of the bottom menu height

    private void adjustMapHeight() {
       // For example, main 1000, top content 200, header 100 and bottom menu 200 give 1000 - 200 -
       // 100 - 130 = 570. The double result is truncated by the int cast.
       int newMapHeight=(int)(mainLayout.getHeight()- topContentImage.getHeight()-topHeaderImage.getHeight()-bottomMenuImage.getHeight()*0.65);
       ViewGroup.LayoutParams mapLayoutParams= constraintLayoutMap.getLayoutParams();
       // Only a changed height asks for a new layout pass; asking every time would lay out every frame.
       if (mapLayoutParams.height == newMapHeight) return;
       mapLayoutParams.height=newMapHeight;
       // Setting the params alone does not resize the map, so a new layout pass is requested.
       constraintLayoutMap.requestLayout();



    }


}
