// Stand-in for the uni-app runtime's AbsComponentData: the markup data of a component.
package io.dcloud.feature.uniapp.ui.action;

public class AbsComponentData {
}
