/*
 * Holds a transition group whose name and id Gson maps to the JSON keys "name" and "id", plus two
 * fields with no serialization annotations. Lombok generates constructors, accessors and equality,
 * while the hand-written toString prints only name and id.
 */
package com.lorvevex.videoeditor.videomaker.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TransitionGroupObj {
    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("id")
    @Expose
    private int id;

    private boolean isSelected;

    private String selectedTransitionName;

    @Override
    public String toString() {
        return "TransitionGroup {" +
                "mName='" + name + '\'' +
                ", mId=" + id +
                '}';
    }
}
