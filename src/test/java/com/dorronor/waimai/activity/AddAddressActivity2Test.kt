/*
 * Drives AddAddressActivity2 under Robolectric against a local HTTP backend that serves fixed
 * schools and stores the addresses posted to it. Each test gets a fresh backend, and HttpUtils is
 * pointed at that backend's port. launch opens the activity, either empty or editing a saved
 * address, and then waits until the loading dialog of its start-up request closes. Helpers tap
 * through the area list dialog and the building and floor dialog, and the assertions read the
 * screen's fields, the latest toast and the stored addresses.
 */
package com.dorronor.waimai.activity

import android.app.Activity
import android.app.Dialog
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.dorronor.common.model.AddressBean
import com.dorronor.common.utils.BackendStandIn
import com.dorronor.common.utils.HttpUtils
import com.dorronor.waimai.R
import com.dorronor.waimai.model.SchoolInfoBean
import kotlinx.android.synthetic.main.activity_add_address2.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AddAddressActivity2Test {

    // 北校区 has one building with two floors; 南校区 has no buildings.
    private val schools = listOf(
        SchoolInfoBean().apply {
            s_id = "s1"
            title = "北校区"
            address = listOf(SchoolInfoBean.AddressBean().apply {
                a_id = "a1"
                title = "1号楼"
                house = listOf("h1" to "1层", "h2" to "2层").map { (id, name) ->
                    SchoolInfoBean.HouseBean().apply { h_id = id; title = name }
                }
            })
        },
        SchoolInfoBean().apply { s_id = "s2"; title = "南校区" }
    )
    private lateinit var backend: BackendStandIn

    /**
     * This runs before every test, so each test starts with the two schools and no stored
     * addresses.
     */
    @Before
    fun startBackend() = startBackend(schools)

    @After
    fun stopBackend() = backend.stop()

    private fun startBackend(schools: List<SchoolInfoBean>) {
        backend = BackendStandIn(schools)
        // HttpUtils is one shared object, so its baseUrl must follow every new server; the port is
        // the free one the system gave when the server asked for port 0.
        HttpUtils.baseUrl = "http://127.0.0.1:${backend.port}/"
    }

    /**
     * savesAnEdit stores this address under addr_id 7 first, so updateAddr finds it there.
     * failureShowsTheMessageAndStays does not store it, so the backend answers 地址不存在.
     */
    private fun saved(isDefault: String, schoolId: String = "s1") = AddressBean().apply {
        addr_id = "7"; s_id = schoolId; s_title = "北校区"; a_id = "a1"; a_title = "1号楼"; h_id = "h2"
        h_title = "2层"; house = "101室"; contact = "张三"; mobile = "13800000000"; is_default = isDefault
    }

    private fun launch(address: AddressBean? = null): AddAddressActivity2 {
        val intent = AddAddressActivity2.buildIntent(RuntimeEnvironment.getApplication(), address)
        // setup takes the activity through its start-up lifecycle, and awaitReply then lets the
        // request made on start finish before any test step runs.
        return Robolectric.buildActivity(AddAddressActivity2::class.java, intent).setup().get().also { awaitReply() }
    }

    // Runs the main looper until the loading dialog of the last request is gone.
    private fun awaitReply() {
        val loading = ShadowDialog.getLatestDialog()
        repeat(500) {
            // The loop sleeps only while the dialog is showing but idles the looper on all 500
            // rounds, which runs HttpUtils' posted callback that dismisses the dialog and delivers
            // the result. A reply that takes 30 ms costs about three sleeps, and the whole wait is
            // capped near 5 s.
            if (loading.isShowing) Thread.sleep(10)
            shadowOf(getMainLooper()).idle()
        }
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    private fun Dialog.tap(id: Int) = findViewById<View>(id).performClick()

    /**
     * Every adapter item has its own child view here, in order, so a child's index equals its
     * position.
     */
    private fun Dialog.rows() = findViewById<ViewGroup>(R.id.rvList).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) as TextView }
    }

    private fun openAreaList(activity: AddAddressActivity2): ListView {
        activity.tv_area.performClick()
        // The whole content of the area dialog is one ListView, which is the first child of
        // android.R.id.content.
        return latestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
    }

    /**
     * This calls the ListView's item click listener with that index, as a tap would.
     */
    private fun pickArea(activity: AddAddressActivity2, index: Int) = openAreaList(activity).performItemClick(null, index, 0)

    private fun pickFloor(activity: AddAddressActivity2, floor: Int) {
        activity.tv_floor.performClick()
        // Row 0 is the only building; tapping it refills the same list with that building's
        // floors, so floor indexes those floors, and 1 picks 2层.
        latestDialog().rows()[0].performClick()
        latestDialog().rows()[floor].performClick()
        latestDialog().tap(R.id.tv_confirm)
    }

    @Test
    fun opensEmptyToAdd() {
        val activity = launch()
        assertEquals("添加地址", activity.title_tv.text.toString())
        with(activity) { listOf(tv_area, tv_floor, et_address, et_name, et_phone_num) }.forEach {
            assertEquals("", it.text.toString())
        }
    }

    @Test
    fun opensToEditShowingTheSavedAddress() {
        val activity = launch(saved("1"))
        assertEquals("编辑地址", activity.title_tv.text.toString())
        val shown = with(activity) { listOf(tv_area, tv_floor, et_address, et_name, et_phone_num) }.map { it.text.toString() }
        // The floor field shows the building title and the floor title joined by a space.
        assertEquals(listOf("北校区", "1号楼 2层", "101室", "张三", "13800000000"), shown)
        assertTrue(activity.s_default.isChecked)
        assertFalse(launch(saved("0")).s_default.isChecked)
    }

    @Test
    fun backClosesTheScreen() {
        val activity = launch()
        activity.back_iv.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun areaListHoldsTheServersSchools() {
        val list = openAreaList(launch())
        assertEquals(listOf("北校区", "南校区"), (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })
    }

    @Test
    fun picksAnArea() {
        val activity = launch()
        pickArea(activity, 0)
        assertEquals("北校区", activity.tv_area.text.toString())
        pickFloor(activity, 1)
        // The same school keeps the building and floor; another one clears them.
        pickArea(activity, 0)
        assertEquals("1号楼 2层", activity.tv_floor.text.toString())
        pickArea(activity, 1)
        assertEquals("南校区", activity.tv_area.text.toString())
        assertEquals("", activity.tv_floor.text.toString())
        // With the building and floor cleared, the save stops at the building check.
        activity.tv_save.performClick()
        assertEquals("请选择楼宇", toast())

        backend.stop()
        // With a backend that serves no schools, tapping the area field shows a toast instead of a
        // list.
        startBackend(listOf())
        launch().tv_area.performClick()
        assertEquals("没有可选区域", toast())
    }

    @Test
    fun picksABuildingAndFloor() {
        val activity = launch()
        activity.tv_floor.performClick()
        assertEquals("请先选择区域", toast())
        pickArea(activity, 1)
        activity.tv_floor.performClick()
        // 南校区 has no buildings, and the tap reports that.
        assertEquals("没有可选楼栋", toast())

        pickArea(activity, 0)
        activity.tv_floor.performClick()
        val dialog = latestDialog()
        // The floor tab refuses to open until a building is picked.
        dialog.tap(R.id.tv_floor)
        assertEquals("请先选择地址", toast())
        // Confirm names the first missing pick: the building first, and then, once a building is
        // tapped, the floor.
        dialog.tap(R.id.tv_confirm)
        assertEquals("请选择地址", toast())
        dialog.rows()[0].performClick()
        dialog.tap(R.id.tv_confirm)
        assertEquals("请选择楼栋", toast())
        // The rows now list the floors, so row 0 is 1层.
        dialog.rows()[0].performClick()
        dialog.tap(R.id.tv_confirm)
        assertEquals("1号楼 1层", activity.tv_floor.text.toString())
        assertFalse(dialog.isShowing)

        // Again: the same building shows its floors, the chosen one marked; the building tab still works.
        activity.tv_floor.performClick()
        val again = latestDialog()
        again.tap(R.id.tv_address)
        again.rows()[0].performClick()
        // Tapping 1号楼 again lists its floors, with 1层, the earlier pick, marked.
        assertEquals(listOf(true, false), again.rows().map { it.isSelected })
        again.tap(R.id.tv_address)
        assertEquals(listOf("1号楼"), again.rows().map { it.text.toString() })
        again.tap(R.id.tv_floor)
        again.rows()[1].performClick()
        again.tap(R.id.tv_confirm)
        assertEquals("1号楼 2层", activity.tv_floor.text.toString())
    }

    @Test
    fun savesANewAddress() {
        val activity = launch()
        pickArea(activity, 0)
        pickFloor(activity, 1)
        activity.et_address.setText("101室")
        activity.et_name.setText("张三")
        activity.et_phone_num.setText("13800000000")
        activity.s_default.isChecked = true
        activity.tv_save.performClick()
        awaitReply()
        val stored = backend.addresses.values.single()
        // With the switch checked, is_default goes out as "1".
        assertEquals(
            listOf("s1", "a1", "h2", "101室", "张三", "13800000000", "1"),
            with(stored) { listOf(s_id, a_id, h_id, house, contact, mobile, is_default) }
        )
        assertEquals("保存成功", toast())
        // The activity hands RESULT_OK back to its caller as it finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun savesAnEdit() {
        // A saved school in the list, then one not in it: both send the saved ids.
        for (schoolId in listOf("s1", "s9")) {
            // The address is stored first so that updateAddr accepts addr_id 7; s9 names no school
            // that the backend serves.
            backend.addresses["7"] = saved("1", schoolId)
            val activity = launch(saved("1", schoolId))
            activity.et_name.setText("李四")
            activity.tv_save.performClick()
            awaitReply()
            val stored = backend.addresses.getValue("7")
            // The ids that were not edited go back as saved, even for a school that is missing
            // from the list.
            assertEquals(listOf(schoolId, "a1", "h2", "李四"), with(stored) { listOf(s_id, a_id, h_id, contact) })
            assertTrue(activity.isFinishing)
        }
        // A saved building or floor gone from its school is picked again before saving.
        for (gone in listOf("a9" to "h2", "a1" to "h9")) {
            // a9 is not a building of 北校区 and h9 is not a floor of 1号楼; in either case the save
            // stops at the building check.
            launch(saved("1").apply { a_id = gone.first; h_id = gone.second }).tv_save.performClick()
            assertEquals("请选择楼宇", toast())
        }
    }

    @Test
    fun failureShowsTheMessageAndStays() {
        val activity = launch(saved("1"))
        activity.tv_save.performClick()
        awaitReply()
        // The toast carries the msg from the reply.
        assertEquals("地址不存在", toast())
        assertFalse(activity.isFinishing)

        // A request that fails itself shows its error too.
        backend.stop()
        // Cleared so that the count covers only the toast from the failed connection.
        ShadowToast.reset()
        activity.tv_save.performClick()
        awaitReply()
        // The text of a connection error is not fixed here, so only the number of toasts is
        // checked.
        assertEquals(1, ShadowToast.shownToastCount())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun saveChecksEachStepInScreenOrder() {
        val activity = launch()
        // Step i satisfies check i, so each save click gets one check further than the one before.
        val steps = listOf(
            { pickArea(activity, 0) },
            { pickFloor(activity, 1) },
            { activity.et_address.setText("101室") },
            { activity.et_name.setText("张三") }
        )
        // There are five messages but only four steps: the phone number is never filled in, so the
        // last click stops there.
        listOf("请选择区域", "请选择楼宇", "请填写详细地址", "请填写姓名", "请填写手机号码").forEachIndexed { i, message ->
            activity.tv_save.performClick()
            assertEquals(message, toast())
            steps.getOrNull(i)?.invoke()
        }
        // No click got past the checks, so nothing was stored.
        assertTrue(backend.addresses.isEmpty())
    }
}
