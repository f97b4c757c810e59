package creators;

import android.os.Parcel;
import android.os.Parcelable;

import com.torrolin.timelineview.model.SelectorModel;

/**
 * Parcel creator of SelectorModel. The id selects the model type; only 7 (SelectorModel) is used.
 */
public class SelectorModelCreator implements Parcelable.Creator<SelectorModel> {

    public final int id;

    public SelectorModelCreator(int id) {
        this.id = id;
    }

    @Override
    public SelectorModel createFromParcel(Parcel parcel) {
        return new SelectorModel(parcel);
    }

    @Override
    public SelectorModel[] newArray(int size) {
        return new SelectorModel[size];
    }
}
