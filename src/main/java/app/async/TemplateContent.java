package app.async;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvizo.banner.model.Sticker_info;
import com.dalvizo.banner.model.Text_info;

import java.util.ArrayList;

/**
 * A server template as the editor receives it: its texts and stickers, its post id (maxY), the
 * name of its background file in the template folder and its ratio ("W:H").
 */
public class TemplateContent implements Parcelable {
    public ArrayList<Text_info> texts = new ArrayList<>();
    public ArrayList<Sticker_info> stickers = new ArrayList<>();
    public int maxY;
    public String fileName;
    public String ratio;

    public TemplateContent() {
    }

    protected TemplateContent(Parcel in) {
        texts = in.createTypedArrayList(Text_info.CREATOR);
        stickers = in.createTypedArrayList(Sticker_info.CREATOR);
        maxY = in.readInt();
        fileName = in.readString();
        ratio = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(texts);
        dest.writeTypedList(stickers);
        dest.writeInt(maxY);
        dest.writeString(fileName);
        dest.writeString(ratio);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TemplateContent> CREATOR = new Creator<TemplateContent>() {
        @Override
        public TemplateContent createFromParcel(Parcel in) {
            return new TemplateContent(in);
        }

        @Override
        public TemplateContent[] newArray(int size) {
            return new TemplateContent[size];
        }
    };
}
